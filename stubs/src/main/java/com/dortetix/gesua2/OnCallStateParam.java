/* Stand-in for the native SIP stack's SWIG binding: parameter of Call.onCallState (the state is read with Call.getInfo). */
package com.dortetix.gesua2;

public class OnCallStateParam {
}
