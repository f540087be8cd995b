/* Stand-in for the native SIP stack's SWIG binding: parameter of Call.onCallMediaState (the media is read with Call.getInfo). */
package com.dortetix.gesua2;

public class OnCallMediaStateParam {
}
