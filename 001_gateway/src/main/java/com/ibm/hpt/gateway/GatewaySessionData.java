package com.ibm.hpt.gateway;

import java.io.Serializable;

/**
 * The data of a gateway session; its trace lines go to System.out.
 */
public class GatewaySessionData implements Serializable {

    /**
     * The trace goes through System.out, so redirecting System.out captures it.
     */
    public void trace(String line) {
        System.out.println(line);
    }
}
