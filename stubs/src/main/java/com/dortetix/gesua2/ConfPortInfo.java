/* Stand-in for the native SIP stack's SWIG binding: a conference port (its levels and the ports it sends to). */
package com.dortetix.gesua2;

public class ConfPortInfo {
    final int portId;
    final String name;
    float rxLevelAdj = 1;
    float txLevelAdj = 1;
    final IntVector listeners = new IntVector();

    ConfPortInfo(int portId, String name) {
        this.portId = portId;
        this.name = name;
    }

    ConfPortInfo copy() {
        ConfPortInfo c = new ConfPortInfo(portId, name);
        c.rxLevelAdj = rxLevelAdj;
        c.txLevelAdj = txLevelAdj;
        c.listeners.addAll(listeners);
        return c;
    }

    public int getPortId() {
        return portId;
    }

    public String getName() {
        return name;
    }

    public float getRxLevelAdj() {
        return rxLevelAdj;
    }

    public float getTxLevelAdj() {
        return txLevelAdj;
    }

    public IntVector getListeners() {
        return listeners;
    }
}
