/* Stand-in for the native SIP stack's SWIG binding: a vector of credentials. */
package com.dortetix.gesua2;

import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
