/* Stand-in for the native SIP stack's SWIG binding: a WAV file player port (the file must exist; nothing is played). */
package com.dortetix.gesua2;

import java.io.File;

public class AudioMediaPlayer extends AudioMedia {
    public AudioMediaPlayer() {
        super(pjsua2.INVALID_ID);
    }

    public void createPlayer(String fileName) throws Exception {
        synchronized (Sua.LOCK) {
            if (portId != pjsua2.INVALID_ID) {
                throw new Exception("gesua2: player already created");
            }
            if (!new File(fileName).isFile()) {
                throw new Exception("gesua2: can't open " + fileName);
            }
            portId = Sua.addPort();
        }
    }
}
