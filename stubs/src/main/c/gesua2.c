/* Stand-in for the SIP stack's native library libgesua2: empty, the Java stand-in in
 * com.dortetix.gesua2 does the work in-process. */
