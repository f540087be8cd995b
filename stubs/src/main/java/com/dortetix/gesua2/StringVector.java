/* Stand-in for the native SIP stack's SWIG binding: a vector of strings. */
package com.dortetix.gesua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
