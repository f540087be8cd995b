/* Stand-in for the native SIP stack's SWIG binding: a conference port (its levels and the ports it sends to). */
package com.dortetix.gesua2;

final class ConfPortInfo {
    float rxLevelAdj = 1;
    float txLevelAdj = 1;
    final IntVector listeners = new IntVector();
}
