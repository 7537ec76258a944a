/*
 * STAND-IN for the transaction gateway client's JavaGateway. The gateway and the CICS region
 * behind it cannot run here; in production the real client jar takes this class's place. It keeps
 * the URL, port and open state, and its stand-in region runs a flowed program by returning the
 * commarea as it went, with Cics_Rc 0.
 */
package com.ibm.ctg.client;

import java.io.IOException;
import java.util.Properties;

public class JavaGateway {

    private String url;
    private int port;
    private boolean open;

    public JavaGateway() {
    }

    /** Opens a connection to the gateway at url and port. */
    public JavaGateway(String url, int port, Properties props) throws IOException {
        this.url = url;
        this.port = port;
        open();
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /** The URL's protocol, such as "local:", "tcp:" or "ssl:"; a URL with none is tcp. */
    public String getProtocol() {
        int colon = url.indexOf(':');
        return (colon < 0) ? "tcp:" : url.substring(0, colon + 1).toLowerCase();
    }

    public void open() throws IOException {
        String protocol = getProtocol();
        if (!protocol.equals("local:") && !protocol.equals("tcp:") && !protocol.equals("ssl:")) {
            throw new IOException("Unknown protocol " + protocol + " in " + url);
        }
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() throws IOException {
        open = false;
    }

    public void flow(ECIRequest request) throws IOException {
        if (!open) {
            throw new IOException("The gateway connection is not open");
        }
        // Sends nothing and only sets Cics_Rc to 0; the real flow runs the program through the
        // gateway.
        request.Cics_Rc = 0;
    }
}
