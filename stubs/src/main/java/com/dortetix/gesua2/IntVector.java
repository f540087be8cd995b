/* Stand-in for the native SIP stack's SWIG binding: a vector of ints. */
package com.dortetix.gesua2;

import java.util.ArrayList;

public class IntVector extends ArrayList<Integer> {
}
