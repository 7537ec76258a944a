package com.ibm.hpt.gateway;

import com.ibm.vgj.cso.CSOException;

/**
 * Calls a Java server program in this JVM: the class named by the linkage's appname, made with
 * its public no-arg constructor, whose callServer(byte[]) updates the commarea in place.
 */
public class CsoJavaDirect extends CsoComm {

    public void callServer(ServerRequest serverRequest, byte[] header, ApplicationLinkage linkage,
                           byte[] respBuf, int maxCommarea, GatewaySessionData sessionData)
                     throws CSOException {

        byte[] commArea = new byte[maxCommarea];
        // Copies the 128-byte header plus dataLength data bytes; maxCommarea must be at least
        // that.
        System.arraycopy(header, 0, commArea, 0, 128 + serverRequest.getDataLength());
        try {
            // appname must be a binary class name. Any failure here, including one thrown inside
            // the server's callServer, becomes CSO7819E.
            Object server = Class.forName(linkage.getAppName()).newInstance();
            server.getClass().getMethod("callServer", new Class[] { byte[].class })
                  .invoke(server, new Object[] { commArea });
        } catch (Exception e) {
            throw failure(e, "callServer");
        }
        // The whole commarea is copied back, so respBuf must hold maxCommarea bytes.
        System.arraycopy(commArea, 0, respBuf, 0, maxCommarea);
        setReplyFields(serverRequest, respBuf, linkage);
    }
}
