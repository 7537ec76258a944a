/*
 * Builds a linkage table entry named ORDERS, sends a 16-character Cp037 payload placed after a
 * 128-byte prefix through CSOServerCommunications, prints the reply's length, bean name and data,
 * then finishes the connection.
 */
import com.ibm.hpt.gateway.AppLinkageManager;
import com.ibm.hpt.gateway.ApplicationLinkage;
import com.ibm.hpt.gateway.CSOServerCommunications;
import com.ibm.hpt.gateway.GatewaySessionData;
import com.ibm.hpt.gateway.ServerRequest;

import java.util.Properties;

/**
 * Calls a CICS server program through the transaction gateway (the stand-in in stubs/) and prints
 * the reply. Run after the build:
 * java -cp 001_gateway/target/classes:stubs/target/classes examples/GatewayExample.java
 */
public class GatewayExample {

    public static void main(String[] args) throws Exception {
        // Each property key is the linkage name ORDERS followed by a setting.
        Properties table = new Properties();
        table.setProperty("ORDERS.commtype", "cicseci");
        table.setProperty("ORDERS.serverid", "ORDSRV");
        table.setProperty("ORDERS.codepage", "037");
        ApplicationLinkage linkage = new AppLinkageManager(table).getLinkage("ORDERS");

        GatewaySessionData session = new GatewaySessionData();
        CSOServerCommunications comm = new CSOServerCommunications(session);

        String data = "ORDER 4711 QTY 3";
        // The payload starts at offset 128; Cp037 is single-byte, so data.length() bytes are
        // copied.
        byte[] input = new byte[128 + data.length()];
        System.arraycopy(data.getBytes("Cp037"), 0, input, 128, data.length());
        ServerRequest request = new ServerRequest(linkage, input, data.length());
        request.setBeanName("OrderBean");
        request.setUserid("USER1");

        comm.invokeServer(request);
        System.out.println("data length: " + request.getDataLength());
        System.out.println("bean name: " + request.getBeanName().trim());
        // The reply is decoded from the same offset and code page as the request.
        System.out.println("data: " + new String(request.getBeanData(), 128, request.getDataLength(), "Cp037"));
        comm.finalizeCICSConnection(linkage);
    }
}
