/* Stand-in for the native SIP stack's SWIG binding: transport settings (the code keeps the defaults). */
package com.dortetix.gesua2;

public class TransportConfig {
}
