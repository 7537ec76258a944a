/*
 * Runs each commtype that invokeServer handles against local sockets or in-process classes, then
 * checks what was sent and the reply fields. RecordingHost keeps the raw bytes of one request, so
 * the 8-byte fields and the commarea offsets can be checked. The shared CsoEci gateway state is
 * static, so it is cleared before each test; later tests check its pooling, closing and
 * reconnection after deserialization.
 */
package com.ibm.hpt.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ctg.client.JavaGateway;
import com.ibm.vgj.cso.CSOException;
import com.ibm.vgj.cso.CSOIntConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.HostStandIn;

public class CSOServerCommunicationsTest {

    private static HostStandIn host;

    private CSOServerCommunications comm = new CSOServerCommunications(new GatewaySessionData());

    /** A direct-called server program: writes DONE over the start of the data. */
    public static class DoneServer {
        /**
         * Must be a public static class with a no-arg constructor, because CsoJavaDirect loads it
         * with Class.forName, makes it with newInstance and finds callServer(byte[]) by
         * reflection; offset 128 is the first data byte after the header.
         */
        public void callServer(byte[] commArea) throws IOException {
            System.arraycopy("DONE".getBytes("Cp037"), 0, commArea, 128, 4);
        }
    }

    /** A host that takes one request, keeps it, and answers with it, DONE written over its data. */
    private static class RecordingHost extends Thread {
        /**
         * Port 0 takes any free port, with a backlog of 1, on loopback; as a field initializer it
         * is bound before the constructor starts the thread.
         */
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        byte[] received;

        RecordingHost() throws IOException {
            start();
        }

        public void run() {
            try {
                Socket socket = server.accept();
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reading to end of stream works because exchange shuts down its output after
                // writing.
                while ((n = in.read(buf)) != -1) {
                    request.write(buf, 0, n);
                }
                received = request.toByteArray();
                byte[] reply = (byte[]) received.clone();
                // Position 160 is the 32 field bytes plus the 128 header bytes, so once callHost
                // copies the reply from byte 32 on into the commarea, DONE lands at commarea
                // offset 128.
                if (reply.length > 164) {
                    System.arraycopy("DONE".getBytes("Cp037"), 0, reply, 160, 4);
                }
                socket.getOutputStream().write(reply);
                socket.close();
                server.close();
            } catch (IOException e) {
                // the test sees what was received
            }
        }

        byte[] request() throws InterruptedException {
            // Waits up to five seconds; received stays null if the request was not read by then.
            join(5000);
            return received;
        }
    }

    @BeforeClass
    public static void startHost() throws IOException {
        host = new HostStandIn(0);
    }

    @Before
    public void resetSharedGateway() {
        // CsoEci keeps its gateway and connection count in static fields, so without this reset a
        // gateway from an earlier test would be reused and the count check would fail.
        CsoEci.ctgConnection = null;
        CsoEci.numCtgConnections = 0;
    }

    private static ApplicationLinkage linkage(String appName, String commType, String[] settings) {
        Properties table = new Properties();
        table.setProperty(appName + ".commtype", commType);
        table.setProperty(appName + ".serverid", "ORDSRV");
        for (int i = 0; i < settings.length; i++) {
            // Each setting is key=value split at the first '=', so a value keeps its blanks, and a
            // serverid setting replaces ORDSRV.
            int eq = settings[i].indexOf('=');
            table.setProperty(appName + "." + settings[i].substring(0, eq), settings[i].substring(eq + 1));
        }
        return new AppLinkageManager(table).getLinkage(appName);
    }

    private static ApplicationLinkage linkage(String commType, String[] settings) {
        return linkage("ORDERS", commType, settings);
    }

    private static ServerRequest request(ApplicationLinkage linkage, String data) throws IOException {
        // The first 128 bytes stay zero for the header that invokeServer builds; Cp037 gives one
        // byte per character, so data.length() is also the byte length.
        byte[] input = new byte[128 + data.length()];
        System.arraycopy(data.getBytes("Cp037"), 0, input, 128, data.length());
        ServerRequest request = new ServerRequest(linkage, input, data.length());
        request.setBeanName("OrderBean");
        request.setUserid("USER1");
        request.setPassword("SECRET");
        return request;
    }

    private static String data(ServerRequest request, int length) throws IOException {
        return new String(request.getBeanData(), 128, length, "Cp037");
    }

    private static int deadPort() throws IOException {
        // Closing at once leaves a port that has no listener, so a connect to it is expected to
        // fail.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    private void assertFails(String messageId, ApplicationLinkage linkage) throws IOException {
        try {
            // fail throws an AssertionError, not a CSOException, so it is not caught here; the
            // prefix check works because a CSOException message begins with its id.
            comm.invokeServer(request(linkage, "ORDER 4711"));
            fail("no " + messageId);
        } catch (CSOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(messageId));
        }
    }

    @Test
    public void callsCicsThroughTheLocalGatewayAndPoolsIt() throws Exception {
        ApplicationLinkage linkage = linkage("cicseci", new String[0]);
        ServerRequest request = request(linkage, "ORDER 4711");
        request.setInterfaceHashcode(4711);
        request.setSsm((byte) 7);
        // Expects a return of 0 and the reply fields as sent: length 10, the bean name padded to
        // 18 characters, and the hashcode and ssm unchanged.
        assertEquals(0, comm.invokeServer(request));
        assertEquals(10, request.getDataLength());
        assertEquals("OrderBean         ", request.getBeanName());
        assertEquals(4711, request.getInterfaceHashcode());
        assertEquals(7, request.getSsm());
        assertEquals("ORDER 4711", data(request, 10));
        // The call is expected to blank-pad the linkage's serverid to 8 characters in place.
        assertEquals("ORDSRV  ", linkage.getServerid());
        // With no ctglocation or ctgport, the pool key is built from null, CSO and null, and the
        // gateway is the local one.
        CsoEci cso = comm.getCsoEciObjects("nullCSOnull");
        assertEquals("local:", cso.getCtgConnection().getURL());

        comm.invokeServer(request(linkage, "ORDER 4712"));
        // A second call reuses the pooled CsoEci, with one gateway connection counted.
        assertSame(cso, comm.getCsoEciObjects("nullCSOnull"));
        assertEquals(1, CsoEci.numCtgConnections);
    }

    @Test
    public void connectsToAGatewayLocationWithItsKeyring() throws Exception {
        ApplicationLinkage linkage = linkage("cicseci", new String[] { "ctglocation= gw.example ",
            "ctgport=2006", "keyringname=/keys/ring", "keyringpassword=ringpw" });
        comm.invokeServer(request(linkage, "ORDER 4711"));
        // The key uses the location with its blanks dropped, and the keyring gives the URL the ssl
        // scheme.
        CsoEci cso = comm.getCsoEciObjects("gw.exampleCSO2006");
        assertEquals("ssl://gw.example", cso.getCtgConnection().getURL());
        assertEquals(2006, cso.getCtgConnection().getPort());
        assertTrue(cso.getCtgConnection().isOpen());
    }

    @Test
    public void rejectsAHalfSetGatewayAndAnUnknownProtocol() throws Exception {
        // Setting only one of ctglocation and ctgport gives CSO7816E; an unknown URL scheme gives
        // CSO7669E.
        assertFails("CSO7816E", linkage("cicseci", new String[] { "ctglocation=gw.example" }));
        assertFails("CSO7816E", linkage("cicseci", new String[] { "ctgport=2006" }));
        assertFails("CSO7669E", linkage("cicseci", new String[] { "ctglocation=foo://gw.example",
            "ctgport=2006" }));
    }

    @Test
    public void callsAnAS400Program() throws Exception {
        RecordingHost as400 = new RecordingHost();
        ServerRequest request = request(linkage("as400", new String[] { "location=localhost",
            "tcpport=" + as400.server.getLocalPort() }), "ORDER 4711");
        comm.invokeServer(request);
        byte[] sent = as400.request();
        // callHost sends 32 field bytes plus the given length, so the AS/400 handler is given
        // MAXCOMMAREA, not the data length.
        assertEquals(32 + CSOServerCommunications.MAXCOMMAREA, sent.length);
        // The fields are appname, serverid, userid and password, each padded to 8 in Cp037, the
        // code page used when codepage is absent.
        assertEquals("ORDERS  ORDSRV  USER1   SECRET  ", new String(sent, 0, 32, "Cp037"));
        assertEquals("ORDER 4711", new String(sent, 160, 10, "Cp037"));
        assertEquals("DONE", data(request, 4));
    }

    @Test
    public void callsAnIMSApplication() throws Exception {
        RecordingHost ims = new RecordingHost();
        ServerRequest request = request(linkage("tcpims", new String[] { "location=localhost",
            "tcpport=" + ims.server.getLocalPort(), "imsdestid=IMSDEST", "imsgroupid=IMSGRP" }),
            "ORDER 4711");
        comm.invokeServer(request);
        byte[] sent = ims.request();
        assertEquals("IMSDEST USER1   IMSGRP  SECRET  ", new String(sent, 0, 32, "Cp037"));
        assertEquals("ORDER 4711", new String(sent, 160, 10, "Cp037"));
        assertEquals("DONE", data(request, 4));
    }

    @Test
    public void callsTcpipListenersOfBothAppTypes() throws Exception {
        // Stepping by 3 runs just apptype 0 and 3.
        for (int appType = 0; appType <= 3; appType += 3) {
            ServerRequest request = request(linkage("tcpip", new String[] { "location=localhost",
                "serverid=" + host.getPort(), "apptype=" + appType }), "ORDER 4711");
            comm.invokeServer(request);
            assertEquals(10, request.getDataLength());
            assertEquals("OrderBean         ", request.getBeanName());
            assertEquals("ORDER 4711", data(request, 10));
        }
    }

    @Test
    public void callsAJavaClassDirectly() throws Exception {
        ServerRequest request = request(linkage(DoneServer.class.getName(), "direct", new String[0]),
                                        "ORDER 4711");
        comm.invokeServer(request);
        assertEquals(10, request.getDataLength());
        assertEquals("DONE", data(request, 4));
    }

    @Test
    public void reportsAnUnreachableHostOrServerAsCSO7819E() throws Exception {
        String port = String.valueOf(deadPort());
        assertFails("CSO7819E", linkage("as400", new String[] { "location=localhost", "tcpport=" + port }));
        assertFails("CSO7819E", linkage("tcpims", new String[] { "location=localhost", "tcpport=" + port }));
        assertFails("CSO7819E", linkage("tcpip", new String[] { "location=localhost", "serverid=" + port }));
        assertFails("CSO7819E", linkage("tcpip", new String[] { "location=localhost", "serverid=" + port,
            "apptype=3" }));
        // A class that cannot be loaded falls into the same catch in CsoJavaDirect, so it also
        // gives CSO7819E.
        assertFails("CSO7819E", linkage("com.example.NoSuchServer", "direct", new String[0]));
    }

    @Test
    public void buildsTheHeaderOnlyForAKnownTypeWithoutGatewayHost() throws Exception {
        assertFails("CSO7080E", linkage("smoke", new String[0]));

        ServerRequest request = request(linkage("cicseci", new String[] { "gatewayhostname=gw" }), "ORDER");
        // With gatewayhostname set, only the header is expected to be built: a return of 0, header
        // byte 3 left at 0, and no reply buffer.
        assertEquals(0, comm.invokeServer(request));
        assertEquals(0, request.getInputData()[3]);
        assertNull(request.getBeanData());
    }

    @Test
    public void placesAnAuditRequestInTheHeaderOnce() throws Exception {
        ApplicationLinkage linkage = linkage("cicseci", new String[0]);
        GatewayAccess access = new GatewayAccess();
        access.setMyInfo(7, 'C', "AUDITX");
        ServerRequest request = request(linkage, "ORDER 4711");
        request.setGatewayAccess(access);
        comm.invokeServer(request);
        byte[] header = request.getInputData();
        // Expects the MYINFO index as a big-endian int at 92, then the exit name padded to 8 at
        // 96, then the data type at 104.
        assertEquals(7, CSOIntConverter.intFrom4Bytes(header, 92, 0));
        assertEquals("AUDITX  C", new String(header, 96, 9, "Cp037"));
        assertFalse(access.hasAuditExitRequest());

        access.setMyInfo(1, 'N', " ");
        request = request(linkage, "ORDER 4711");
        request.setGatewayAccess(access);
        comm.invokeServer(request);
        // A blank exit name is expected to leave byte 96 zero.
        assertEquals(0, request.getInputData()[96]);
    }

    @Test
    public void notifiesTheTcpipListener() throws Exception {
        RecordingHost listener = new RecordingHost();
        ApplicationLinkage linkage = linkage("tcpip", new String[] { "location=localhost",
            "serverid=" + listener.server.getLocalPort() });
        comm.notifyServer(new ServerRequest(linkage, new byte[128], 0));
        // The notice is the only thing sent: nine US-ASCII bytes and no header.
        assertEquals("CSOTCPUI\1", new String(listener.request(), "US-ASCII"));
    }

    @Test
    public void closesTheSharedGatewayWhenTheLastSessionEnds() throws Exception {
        ApplicationLinkage linkage = linkage("cicseci", new String[0]);
        ServerRequest request = request(linkage, "ORDER 4711");
        assertTrue(comm.validateUser(request));
        comm.invokeServer(request);
        assertTrue(CsoEci.ctgConnection.isOpen());
        comm.finalizeCICSConnection(linkage);
        assertFalse(CsoEci.ctgConnection.isOpen());
    }

    @Test
    public void serializesAndReconnects() throws Exception {
        ApplicationLinkage linkage = linkage("cicseci", new String[0]);
        comm.invokeServer(request(linkage, "ORDER 4711"));
        JavaGateway shared = CsoEci.ctgConnection;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(comm);
        // the session has not been finalized, so it still counts on the shared gateway
        assertTrue(shared.isOpen());

        CSOServerCommunications restored = (CSOServerCommunications) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(shared, CsoEci.ctgConnection);
        ServerRequest request = request(linkage, "ORDER 4712");
        restored.invokeServer(request);
        assertEquals("ORDER 4712", data(request, 10));
        assertTrue(restored.getCsoEciObjects("nullCSOnull").getCtgConnection().isOpen());

        comm.finalizeCICSConnection(linkage);
        assertFalse(shared.isOpen());
        // Once the shared gateway is closed, deserializing again is expected to open a new local
        // one.
        new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("local:", CsoEci.ctgConnection.getURL());
        assertTrue(CsoEci.ctgConnection != shared);
    }

    @Test
    public void reportsAFailedGatewayConnect() throws Exception {
        try {
            new CsoEci().ctgConnect("gateway.example", 8050, "client.keyring", null);
            fail("no CSOException");
        } catch (CSOException e) {
            // The inserts are the ssl URL and the port, joined as buildMessage does with ": " and
            // then ", ".
            assertEquals("CSO7669E: ssl://gateway.example, 8050", e.getMessage());
        }
    }

    @Test
    public void tracesTheCallAndDumpsTheCommarea() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream traced = new ByteArrayOutputStream();
        // trace prints to System.out, so the output is captured here, and the finally block
        // restores it even if the call fails.
        System.setOut(new PrintStream(traced, true));
        try {
            comm.invokeServer(request(linkage("cicseci", new String[] { "trace=true",
                "keyringpassword=ringpw" }), "ORDER 4711"));
        } finally {
            System.setOut(out);
        }
        String trace = traced.toString();
        assertTrue(trace, trace.indexOf("==> CSOServerCommunications") >= 0);
        assertTrue(trace, trace.indexOf("<== CsoEci") >= 0);
        // Dump lines follow traceBuffer: an 8-digit hex offset, two blanks, then two-digit
        // lowercase hex bytes.
        assertTrue(trace, trace.indexOf("00000000  00 00 00 80 c3 e2 d6 c7 e6 e2 f0 f1") >= 0);
        assertTrue(trace, trace.indexOf("CSOGWS01") >= 0);
        // Hex offset 80, that is 128, is where the data that request() wrote begins.
        assertTrue(trace, trace.indexOf("00000080  d6 d9 c4 c5 d9 40 f4 f7 f1 f1") >= 0);
        assertFalse(trace, trace.indexOf("ringpw") >= 0);
    }
}
