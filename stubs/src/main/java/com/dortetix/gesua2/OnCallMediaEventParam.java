/* Stand-in for the native SIP stack's SWIG binding: parameter of Call.onCallMediaEvent. */
package com.dortetix.gesua2;

public class OnCallMediaEventParam {
}
