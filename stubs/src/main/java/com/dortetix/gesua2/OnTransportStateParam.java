/* Stand-in for the native SIP stack's SWIG binding: parameter of Endpoint.onTransportState. */
package com.dortetix.gesua2;

public class OnTransportStateParam {
    private pjsip_transport_state state;

    public pjsip_transport_state getState() {
        return state;
    }

    public void setState(pjsip_transport_state state) {
        this.state = state;
    }
}
