/*
 * Passes four blank-padded 8-byte fields (IMS destination id, userid, IMS group id, password) and
 * the whole commarea to callHost, which sends them and copies the host's reply back into commArea.
 */
package com.ibm.hpt.gateway;

import com.ibm.vgj.cso.CSOException;

/**
 * Calls an IMS application through the CSOTCPIM program at location and tcpPort.
 */
public class CsoTcpIMS extends CsoComm {

    public void callServerIMS(String location, int tcpPort, String imsDestId, String userid,
                              String imsGroupId, String password, byte[] commArea,
                              ApplicationLinkage linkage, GatewaySessionData sessionData)
                        throws CSOException {

        String[] fields = { imsDestId, userid, imsGroupId, password };
        callHost(location, tcpPort, fields, commArea, commArea.length, linkage);
    }
}
