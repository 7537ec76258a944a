package com.ibm.hpt.gateway;

import com.ibm.vgj.cso.CSOException;

/**
 * Calls the program appName on the AS/400 at location, through the linkage's tcpport.
 */
public class CsoAS400 extends CsoComm {

    public void callServer(String appName, String location, String serverid, String userid,
                           String password, int length, byte[] commArea,
                           ApplicationLinkage linkage, GatewaySessionData sessionData)
                     throws CSOException {

        // The field order is the request layout: program name, serverid, userid, password.
        // callHost pads or cuts each to 8 bytes.
        String[] fields = { appName, serverid, userid, password };
        callHost(location, linkage.getTcpPort(), fields, commArea, length, linkage);
    }
}
