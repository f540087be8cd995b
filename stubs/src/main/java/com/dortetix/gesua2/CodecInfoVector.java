/* Stand-in for the native SIP stack's SWIG binding: a vector of codecs. */
package com.dortetix.gesua2;

import java.util.ArrayList;

public class CodecInfoVector extends ArrayList<CodecInfo> {
}
