/* Stand-in for the native SIP stack's SWIG binding: a media object of a call. */
package com.dortetix.gesua2;

public class Media {
    Media() {
    }
}
