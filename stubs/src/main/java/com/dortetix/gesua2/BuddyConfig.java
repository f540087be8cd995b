/* Stand-in for the native SIP stack's SWIG binding: a buddy's URI and whether to subscribe to its presence. */
package com.dortetix.gesua2;

/**
 * No setters here, unlike the binding, so uri stays empty and subscribe stays false.
 */
public class BuddyConfig {
    private String uri = "";
    private boolean subscribe;

    public String getUri() {
        return uri;
    }

    public boolean getSubscribe() {
        return subscribe;
    }
}
