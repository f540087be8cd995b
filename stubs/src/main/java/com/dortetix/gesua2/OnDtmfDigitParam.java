/* Stand-in for the native SIP stack's SWIG binding: parameter of Call.onDtmfDigit. */
package com.dortetix.gesua2;

public class OnDtmfDigitParam {
    private String digit;

    public String getDigit() {
        return digit;
    }
}
