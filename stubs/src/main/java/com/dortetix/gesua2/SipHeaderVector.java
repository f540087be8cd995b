/* Stand-in for the native SIP stack's SWIG binding: a vector of headers; like the native vector it stores a copy. */
package com.dortetix.gesua2;

import java.util.ArrayList;

public class SipHeaderVector extends ArrayList<SipHeader> {
    @Override
    public boolean add(SipHeader header) {
        SipHeader copy = new SipHeader();
        copy.setHName(header.getHName());
        copy.setHValue(header.getHValue());
        return super.add(copy);
    }
}
