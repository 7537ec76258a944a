package com.ibm.hpt.gateway;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import com.ibm.ctg.client.T;
import com.ibm.vgj.cso.CSOException;
import com.ibm.vgj.cso.CSOIntConverter;
import com.ibm.vgj.cso.CSOStrConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

public class CsoEci extends CsoComm implements Serializable {

    public static final String COPYRIGHT = "(C) Copyright IBM Corp. 1999, 2000";
    public static final String VERSION = "4.5 FP3";

    // protocol to use to communicate with gateway
    // 		local:, tcpip:, xatmi:, ssl://, ssli:, sslz:
    public static final String DEFAULT_PROTOCOL = "local:";

    // port to access gateway on
    public static final int DEFAULT_PORT = 0;

    // the tcpip ctgHost
    protected String ctgHost;

    // the port in which the gateway is listening
    protected int ctgPort;

    private static final String SSL_PROTOCOL_STRING  =  "ssl://";
    private static final int SSL_DEFAULT_PORT = 8050;

    // Gateway Connection
    protected static JavaGateway ctgConnection = null;
    /**
     * Both the connection and this counter are static. Every CsoEci in the JVM shares one gateway,
     * whatever host and port were given to it.
     */
    public static int numCtgConnections = 0;

    /** Uses the default protocol and port.
     */
    public CsoEci() throws CSOException {

        // This uses the "local:" protocol with port 0.
        this(DEFAULT_PROTOCOL, DEFAULT_PORT);

    }

    /** Connect to the remote system that is running the Universal Gateway
     * @param ctgHost Name of the host to connect to
     * @param ctgPort Gateway port to connect to

     */
    public CsoEci(String ctgHost, int ctgPort) throws CSOException {

        this.ctgHost = ctgHost;
        this.ctgPort = ctgPort;

        /* connect to the gateway and create a gateway user request
	 */

	if (ctgConnection == null) {
	    ctgConnection = ctgConnect(this.ctgHost, this.ctgPort);
	    numCtgConnections++;
	} else if (!ctgConnection.isOpen())  {
	    ctgConnection = ctgConnect(this.ctgHost, this.ctgPort);
	    numCtgConnections++;

	}

    }

   /**
	* For opening SSL connections, this constructor uses everything from the other one plus the keyring name and password.
	* @param ctgHost The remote system, e.g. gateway.example, if <b>ssl://</b> is not anywhere in this host name one is added during connect.
	* @param ctgPort The remote port to connect to, e.g. 5050
	* @param keyRingName The key ring name (full path) to add to the SSL properties per the CTG Java class specifications.
	* @param keyRingPassword The password used to access the key ring; both SSL required properties are required to activate SSL.
	 */
	public CsoEci(String ctgHost, int ctgPort, String keyRingName, String keyRingPassword ) throws CSOException
	{
		// Turns on CTG stack tracing for the whole JVM before the connection is made.
		T.setStackOn(true);

		this.ctgHost = ctgHost;
		this.ctgPort = ctgPort;

		/* connect to the gateway and create a gateway user request
		*/

		if ( ctgConnection == null )
		{
			if( keyRingName != null && keyRingPassword != null )
			{
				ctgConnection = ctgConnect( this.ctgHost, this.ctgPort, keyRingName, keyRingPassword );

			}
			else
			{
				ctgConnection = ctgConnect( this.ctgHost, this.ctgPort );

			}
			numCtgConnections++;

		}
		else
		{
			if( !ctgConnection.isOpen() )
			{
				if( keyRingName != null && keyRingPassword != null )
				{
					ctgConnection = ctgConnect( this.ctgHost, this.ctgPort, keyRingName, keyRingPassword );

				}
				else
				{
					ctgConnection = ctgConnect( this.ctgHost, this.ctgPort );

				}
			}

			// Unlike the two-argument constructor, this one increments the count even when it
			// reuses an already open connection.
			numCtgConnections++;
		}


	}


    public void callServer(String applname,
		           String ras,
			   String procName,
		           String userid,
			   String password,
		           int cbuflen,
			   byte[] commAreaBuffer,
			   ApplicationLinkage linkage,
		           GatewaySessionData sessionData)
		     throws CSOException {

	String procName2 = null;
	int mode;

	boolean trace = linkage.getTrace();

	Object[] args = {" "," "," "," "," "};

	procName2 = new String(procName);

    // Call Gateway

    if (trace) {
            sessionData.trace ("==> CsoEci");
            sessionData.trace("Using protocol: " + ctgConnection.getProtocol());

    }

	try
	{
		if (!ctgConnection.isOpen())
		{
			sessionData.trace("There is no open ctgConnection. Opening one...");
			// The shared connection may be closed after a disconnect, after serialization, or if
			// it was created without being opened. It is reopened on first use.
			ctgConnection.open();
		}
	}
	catch (IOException ioe) {

		args[0] = ctgConnection.getURL();
		args[1] = String.valueOf(ctgConnection.getPort());

		if (trace) {

		sessionData.trace("Error occurred when opening a ctgConnection."+ioe.toString());
		}
		throw new CSOException("CSO7669E", args);
	}




	// The "TPN_" prefix is matched ignoring case. It selects mode 12 and is stripped before the
	// program name is sent, so "TPN_ABC" is sent as "ABC".
	if (procName2.regionMatches(true, 0, "TPN_", 0, 4)) {
		// strip the TPN_ prefix from the program name
		procName2 = procName2.substring(4);
		mode = 12;
	} else {
		mode = 1;

	}
	if (trace) {

		String hostCodePage = CSOStrConverter.getRemoteCodePage(linkage.getCodePage());
	    	int byteOrder = linkage.getByteOrder();
		// Tracing reads the payload length from offset 12 and dumps that length plus 128 header
		// bytes.
		int lengthAlreadyInArea = CSOIntConverter.intFrom4Bytes(commAreaBuffer, 12, byteOrder);

		traceBuffer(commAreaBuffer, (lengthAlreadyInArea + 128), byteOrder, hostCodePage, sessionData);

	}

	    //get an ECIRequest object with the userData in it
    	ECIRequest eciRequest = new ECIRequest(mode,
    		       ras,
                       userid,
    		           password,
		           applname,
  		           procName2,
		           commAreaBuffer,
		           cbuflen,
		           0,0);


	// flow the request thru the gateway
	try {

		ctgConnection.flow(eciRequest);
		if (trace) {
			sessionData.trace("\n ECI Request sent to gateway");
		}

	}
	catch (Exception ex) {
		args[0] = ras;
		args[1] = ex;
		throw new CSOException("CSO7659E", args);
	}


	// A nonzero CICS return code becomes CSO7658E, with the return code and abend code padded with
	// blanks as inserts.
	if (eciRequest.Cics_Rc != 0)
	{
			args[0] = applname;
			args[1] = ras;
			args[2] = userid;      // user
			args[3] = " " +
					eciRequest.Cics_Rc + " ";   // rc
			args[4] = " " +
					eciRequest.Abend_Code + " ";  // abend code

			throw new CSOException("CSO7658E", args);

	}

	if (trace) {

		String hostCodePage = CSOStrConverter.getRemoteCodePage(linkage.getCodePage());
	    	int byteOrder = linkage.getByteOrder();
		// The dump after the call uses the length the server wrote at offset 12.
		int lengthAlreadyInArea = CSOIntConverter.intFrom4Bytes(commAreaBuffer, 12, byteOrder);
		traceBuffer(commAreaBuffer,(lengthAlreadyInArea + 128), byteOrder, hostCodePage, sessionData);

	}


	if (trace) sessionData.trace("<== CsoEci");


    } // end callServer


        /*
         * connect to the gateway
         *
         */
    public JavaGateway ctgConnect() throws CSOException {
         JavaGateway ctgConnection = null;



           // contact the gateway via the local protocol
	    try
	    {

			// Create JavaGateway object and set URL to target ctgConnection
	    	ctgConnection = new JavaGateway();
	    	ctgConnection.setURL("local:");    //Set default URL

			// Open ctgConnection to gateway

	    	ctgConnection.open();


	    } // end try
	    catch (Exception e)
	    {
				System.out.println("\n Gateway Connection failed, exception: \n " + e);
				// A connection failure is reported to the caller as CSO7669E.
				throw new CSOException("CSO7669E", new Object[] {"local:", "0"});

	    } // end try block


		return ctgConnection;

   } // end ctgConnect


/*
 * connect to the gateway
 *
 */
public JavaGateway ctgConnect(String ctgHost, int ctgPort) throws CSOException {
     JavaGateway ctgConnection = null;



       // contact the gateway via the protocol and ctgPort specified
    // by the parameters

   try
    {

		// Create JavaGateway object and set URL to target ctgConnection
    	ctgConnection = new JavaGateway();
    	// The host string is used as the URL, including any protocol prefix. The connection is not
    	// opened here; callServer opens it.
    	ctgConnection.setURL(ctgHost);
    	ctgConnection.setPort(ctgPort);


    } // end try
    catch (Exception e)
    {
			System.out.println("\n Gateway Connection failed, exception: \n " + e);
			throw new CSOException("CSO7669E", new Object[] {ctgHost, String.valueOf(ctgPort)});

    } // end try block


	return ctgConnection;

} // end ctgConnect

    /**
	 * Creates a gateway connection to an SSL-proxied Java Gateway, sets up a new JavaGateway with a properties object
	 * and sets the two CTG proprietary SSL properties: SslKeyRingClass and SslKeyRingPassword.
	 * @param iHost The remote system containing the Java Gateway; "ssl://" is prefixed if it is missing.
	 * @param iPort The port to connect on.
	 * @param iKeyRingName The keyring name for the client.
	 * @param iKeyRingPassword The password to access the keyring with.
	 * @return i_jgw The Java Gateway, useful for pinging and flowing.
	 */
	
	public JavaGateway ctgConnect( String iHost, int iPort, String iKeyRingName, String iKeyRingPassword ) throws CSOException
	{
		JavaGateway i_jgw = null;	

		String  i_host = iHost;
		// The check ignores case and leading blanks, but a missing prefix is added in front of the
		// untrimmed host.
		if( !iHost.toLowerCase().trim().startsWith(SSL_PROTOCOL_STRING) )
			i_host = SSL_PROTOCOL_STRING + iHost;

		try
		{

			// Create properties object
			Properties i_props = new Properties();
			// Properties rejects null values, so both the keyring name and the password must be
			// non-null here. Otherwise the catch throws CSO7669E.
			i_props.setProperty("SslKeyRingClass", iKeyRingName);
			i_props.setProperty("SslKeyRingPassword", iKeyRingPassword);
			
			// Create a new JavaGateway
			i_jgw = new JavaGateway(i_host, iPort,i_props);
			System.out.println("\n  Gateway Connection Successful.  Using SSL protocol.");

		} catch (Exception e)
		{
				System.out.println("\n Gateway Connection failed, exception: \n " + e.getMessage());
				e.printStackTrace(System.out);
				throw new CSOException("CSO7669E", new Object[] {i_host, String.valueOf(iPort)});

		}

		return i_jgw;
	}

/*
 * disconnect from the gateway
 *
 */
public void ctgDisconnect(JavaGateway ctgConnection) throws IOException {


    try {


	  ctgConnection.close();
	  System.out.println("\n Gateway connection closed.");

    } // end try
    catch(Exception e) {

		System.out.println("\n Gateway close failed, exception: " + e);

         // The failure goes back to the caller.

		throw e;

    } // end try block


   } // end ctgDisconnect



    public JavaGateway getCtgConnection () {

        return ctgConnection;

    }

    /**
    * The customized deserialization method.
    *
    * @param in
    * The objectInput stream to read from.
    */
	private void readObject(ObjectInputStream in)
		throws CSOException, IOException, ClassNotFoundException {

		in.defaultReadObject();

		// recreate the static gateway connection unless an open one is already shared
		if (ctgConnection == null || !ctgConnection.isOpen())
			ctgConnection = ctgConnect(ctgHost, ctgPort);

	}


   /**
    * The customized serialization method.
    *
    * @param out
    *  The objectOutput stream to write to.
    *
    */
	private void writeObject(ObjectOutputStream out) throws IOException {

		// The shared connection is closed before serializing only when no instance counts on it
		// any more, as in CSOServerCommunications.finalizeCICSConnection.
			if (ctgConnection.isOpen() && numCtgConnections <= 0)
				ctgDisconnect(ctgConnection);

		out.defaultWriteObject();

	}

} // end CsoEci
