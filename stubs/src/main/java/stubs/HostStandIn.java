/*
 * STAND-IN for the TCP/IP hosts (CSOTCPUI, CSOTCPIM, the AS/400) and their server programs, which
 * cannot run here. It listens on a loopback port and, for each connection, copies every byte it
 * reads straight back until the client ends its side, then closes: the stand-in server program
 * returns its commarea unchanged.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HostStandIn extends Thread {

    private ServerSocket serverSocket;

    /** Listens on the loopback port given; 0 takes a free one (see getPort). */
    public HostStandIn(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void run() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                socket.close();
            } catch (IOException e) {
                System.err.println("HostStandIn: " + e);
            }
        }
    }
}
