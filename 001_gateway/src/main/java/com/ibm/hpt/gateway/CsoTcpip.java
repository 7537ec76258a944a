package com.ibm.hpt.gateway;

import com.ibm.vgj.cso.CSOException;

/**
 * Calls a server program through the TCP/IP listener at the linkage's location; the serverid is
 * the port. The request is the CSO header and data; the reply is read to the end of the stream.
 */
public class CsoTcpip extends CsoComm {

    public void callServer(ServerRequest serverRequest, byte[] header, ApplicationLinkage linkage,
                           byte[] respBuf, int maxCommarea, GatewaySessionData sessionData)
                     throws CSOException {

        // No length prefix, unlike CsoJavaTcpip. The reply ends when the listener closes, and at
        // most maxCommarea bytes are kept.
        exchange(linkage.getLocation(), Integer.parseInt(linkage.getServerid()), header,
                 128 + serverRequest.getDataLength(), respBuf, maxCommarea);
        setReplyFields(serverRequest, respBuf, linkage);
    }
}
