package com.ibm.hpt.gateway;

import com.ibm.vgj.cso.CSOException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Calls a Java server program through TCP/IP at the linkage's location; the serverid is the port.
 * Request and reply are each an int length, then that many bytes.
 */
public class CsoJavaTcpip extends CsoComm {

    public void callServer(ServerRequest serverRequest, byte[] header, ApplicationLinkage linkage,
                           byte[] respBuf, int maxCommarea, GatewaySessionData sessionData)
                     throws CSOException {

        String operation = "connect";
        try {
            // serverid must be a decimal port number.
            Socket socket = new Socket(linkage.getLocation(), Integer.parseInt(linkage.getServerid()));
            operation = "write";
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The length prefix is a big-endian int, as DataOutputStream writes it, whatever the
            // linkage's byte order.
            out.writeInt(128 + serverRequest.getDataLength());
            out.write(header, 0, 128 + serverRequest.getDataLength());
            out.flush();
            operation = "read";
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Reads exactly the length the server sends; an early end of stream throws
            // EOFException, reported as a read failure.
            in.readFully(respBuf, 0, in.readInt());
            operation = "close";
            socket.close();
        } catch (IOException e) {
            throw failure(e, operation);
        }
        setReplyFields(serverRequest, respBuf, linkage);
    }
}
