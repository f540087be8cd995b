/* Stand-in for the native SIP stack's SWIG binding: a vector of call media. */
package com.dortetix.gesua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
