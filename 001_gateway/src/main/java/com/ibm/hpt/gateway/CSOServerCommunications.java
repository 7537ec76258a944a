package com.ibm.hpt.gateway;

import com.ibm.ctg.client.JavaGateway;
import com.ibm.vgj.cso.CSOException;
import com.ibm.vgj.cso.CSOIntConverter;
import com.ibm.vgj.cso.CSOStrConverter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This class communicates with the server. The supported communication
 * types are as400, cicseci, tcpip, tcpims and direct.
 */
public class CSOServerCommunications implements Serializable {

    public static final String COPYRIGHT = "(C) Copyright IBM Corp. 1999, 2000";
    public static final String VERSION = "4.5 FP3";

    /* data for the current session */
    private GatewaySessionData sessionDataObject;

    private Hashtable  CsoEciObjects;

    /* maximum size of commarea for server */
    public static final int     MAXCOMMAREA = 32500;

    protected String ctgKey;

    /**
     * Generic server constructor.
     * @param sessionDataObject GatewaySessionData
     */

    public CSOServerCommunications (GatewaySessionData sessionDataObject) {

	super();

	// initialize values

	ctgKey = null;
	this.sessionDataObject = sessionDataObject;
	CsoEciObjects = new Hashtable();
	System.out.println("CSOServerCommunications(GatewaySessionData)");

    }

    public void finalizeCICSConnection(ApplicationLinkage linkage) throws IOException
    {

	// Only cicseci linkages hold a pooled gateway connection, so other types need no cleanup.
	if (linkage.getCommType().equalsIgnoreCase("cicseci"))
	{
		CsoEci cso = null;
		GatewaySessionData g = this.getSessionDataObject();
		g.trace("Closing the current session's ctgConnection....");
		if (this.getCtgKey() != null)
		{
			cso = this.getCsoEciObjects(this.getCtgKey());
			if (cso != null)
			{
				// The shared counter is decremented on every call. The gateway is closed only when
				// the count reaches zero or below and the gateway is still open.
				CsoEci.numCtgConnections -- ;
				JavaGateway jg = cso.getCtgConnection();
				if (jg.isOpen())
				{
					if ( (CsoEci.numCtgConnections <= 0) )
					{
					  g.trace("ctgConnection is open so disconnect method is being called");
					  cso.ctgDisconnect(jg);
					}
				}
			}
		}
	}

    }

    public CsoEci getCsoEciObjects(String key)
    {

	return (CsoEci) CsoEciObjects.get(key);

    }

    public String getCtgKey() {

	return ctgKey;

    }

    /**
    * Gets the data for the current session.
    * @return The session data object.
    */
   public GatewaySessionData getSessionDataObject() {
       return sessionDataObject;
   }

   /**
    * @param serverRequest   The server request.
    * @return 0
    * @throws CSOException
    */
    public int invokeServer(ServerRequest serverRequest) throws CSOException {

	int rc = 0;
	// The fifth insert defaults to a comma, while the others default to a blank.
	Object[] csoExceptionInserts = { " ", " ", " ", " ", ","};
	byte[] commArea = null;

	String hostCodePage = null;
	int byteOrder = 0;
	ApplicationLinkage appLinkage = serverRequest.getLinkage();
	hostCodePage = CSOStrConverter.getRemoteCodePage(appLinkage.getCodePage());
	byteOrder = appLinkage.getByteOrder();

	byte[] header = serverRequest.getInputData();
	byte[] respBuf = serverRequest.getBeanData();

	// Direct-called servers pass no bean data, so a buffer of the maximum commarea size is
	// supplied for the reply.
	if (respBuf == null)
	/* set direct called server response buffer to max length
	   for call to server */
	   respBuf = new byte[MAXCOMMAREA];
	String commtype = null;

	boolean trace = appLinkage.getTrace();
	GatewaySessionData g = getSessionDataObject();
	GatewayAccess ga = serverRequest.getGatewayAccess();


	if (trace) {
	    g.trace("==> CSOServerCommunications VZ-6.0");
	    g.trace(appLinkage.toString());
	}

	    /* the CSO header is only built when no gateway hostname is set */
	    if (appLinkage.getGatewayHostname() == null) {

	    /* the CSO header is written over the start of the input data */
	    /* csohdtyp */
	    int index = 0;

	    // The request header is written in place over the first 128 bytes of the input data, so
	    // the input buffer must reserve those bytes ahead of the payload. This word goes at offset
	    // 0, in the linkage's byte order.
	    System.arraycopy(CSOIntConverter.get4Bytes(128, byteOrder),0,header,index,4);

	    index = index + 4;

	    /* csosaut */

	    System.arraycopy(CSOStrConverter.toBytes("CSOGWS01", hostCodePage),0,header,index,8);

	    index = index + 8;

	    /* csosdtal */

	    System.arraycopy(CSOIntConverter.get4Bytes(serverRequest.getDataLength(), byteOrder),0,header,index,4);
	    index = index + 4;

	    /* csomxcal */

	    System.arraycopy(CSOIntConverter.get4Bytes(MAXCOMMAREA, byteOrder),0,header,index,4);
	    index = index + 4;

	    /* csossm */

	    header[index] = serverRequest.getSsm();
	    index = index + 1;

	    /* csocont */

	    header[index] = 0;
	    index = index + 1;

	    /* cso-session-id */

	    System.arraycopy(CSOStrConverter.toBytes((serverRequest.getSessionId()+"        ").substring(0,8), hostCodePage),0,header,index,8);

	    index = index + 8;

	    /* cso-apldef (appname) */

	    System.arraycopy(CSOStrConverter.toBytes((appLinkage.getServerid()+"        ").substring(0,8),hostCodePage),0,header,index,8);
	    index = index + 8;

	    /* cso-server-name (applink) */

	    System.arraycopy(CSOStrConverter.toBytes((appLinkage.getAppName()+"        ").substring(0,8),hostCodePage),0,header,index,8);
	    index = index + 8;

	    /* csocio - bean name */

	    System.arraycopy(CSOStrConverter.toBytes((serverRequest.getBeanName()+"                  ").substring(0,18),hostCodePage),0,header,index,18);
	    index = index + 18;

	    // the interface hashcode

	    System.arraycopy(CSOIntConverter.get4Bytes(serverRequest.getInterfaceHashcode(), byteOrder), 0, header, index, 4);
	    index = index + 4;


		// zero the next 8 bytes of the cso header

	    for (int i = index; i < index+8; i++) {

		header[i] = 0;

	    }
	    index = index + 8;

	    // zero the following 6 bytes, then set the EZE AID

	    header[index] = 0;
	    header[index+1] = 0;
	    header[index+2] = 0;
	    header[index+3] = 0;
	    header[index+4] = 0;
	    header[index+5] = 0;
	    index = index + 6;

	    System.arraycopy(CSOStrConverter.toBytes((serverRequest.getEZEAID()+" ").substring(0,1), hostCodePage), 0, header, index, 1);
	    index++;


	    // set bypass edit

	    header[index] = serverRequest.getBypassEdit();
	    index++;

	    // the user id is saved in the header, too

	    System.arraycopy(CSOStrConverter.toBytes((serverRequest.getEzeusr() +"        ").substring(0,8), hostCodePage), 0, header, index, 8);
	    index = index + 8;

	// set info for auditing

	    if ((ga != null) && (ga.hasAuditExitRequest()) ) {

		// set auditing info in header

		int myInfoIndex = ga.getMyInfoIndex();
		System.arraycopy(CSOIntConverter.get4Bytes(myInfoIndex, byteOrder), 0, header, index, 4);
		index += 4;

		String hostExitName = ga.getHostExitName();
		// A blank or null exit name is sent as eight zero bytes, not blanks.
		if ( (hostExitName == null) || (hostExitName.trim().length() == 0) ) {

		    for (int i = index; i < index+8; i++) {

			header[i] = 0;

		    }
		    index += 8;

		} else {

		    System.arraycopy(CSOStrConverter.toBytes((hostExitName + "        ").substring(0,8), hostCodePage), 0, header, index, 8);
		    index = index + 8;

		}

		// what type of data is MYINFO

		String dataType = String.valueOf(ga.getMyInfoDataType());
		System.arraycopy(CSOStrConverter.toBytes((dataType + " ").substring(0,1), hostCodePage), 0, header, index, 1);
		index++;


		// zero the rest of the info

		for (int i = index; i<index+23; i++) {

		    header[i] = 0;

		}
		// The audit info is cleared once it has been placed in the header, so a later request does
		// not carry it again.
		ga.resetMyInfo();


	    } else {

		// With no audit request, the same 92 to 127 range is zeroed by fixed offsets. This stays
		// correct only while the earlier fields end at offset 92.
		for (int i = 92; i < 128; i++) {

		    header[i] = 0;

		}

	    }

	    commtype = appLinkage.getCommType();
	    if (commtype.equalsIgnoreCase("as400")) {
	        // The as400, cicseci and tcpims branches all send a full 32500-byte commarea, copy the
	        // whole area back into respBuf, and then read the reply fields from the same offsets
	        // the request used.
	        commArea = new byte[MAXCOMMAREA];
	        if(trace){
		    g.trace("==> CSO AS400");
		    g.trace("Copying "+(128 + serverRequest.getDataLength())+" bytes");
		    g.trace("header length = " + header.length);
		    g.trace("commarea length = " + commArea.length);
	        }

	        // This copy fails if 128 plus the data length is more than MAXCOMMAREA or more than
	        // the header array length.
	        System.arraycopy(header, 0, commArea, 0, 128 + serverRequest.getDataLength());

	        /* zero rest of comm area */
	        for (int i = 128 + serverRequest.getDataLength();
		 i < MAXCOMMAREA; i++)
	        commArea[i] = 0;

	        CsoAS400 csoas400 = new CsoAS400();

	        csoas400.callServer(appLinkage.getAppName(),
		    appLinkage.getLocation(),
                    appLinkage.getServerid(),
	            serverRequest.getUserid(),
		    serverRequest.getPassword(),
		    MAXCOMMAREA, commArea, appLinkage, getSessionDataObject());

	        // respBuf must hold at least MAXCOMMAREA bytes. A caller-supplied bean data buffer
	        // shorter than this makes the copy fail.
	        System.arraycopy(commArea, 0, respBuf, 0, MAXCOMMAREA);

	        /* set of the data length in the response buffer */
	        serverRequest.setDataLength(CSOIntConverter.intFrom4Bytes(respBuf, 12, byteOrder));

	        /* set the bean name in the response buffer */
	        serverRequest.setBeanName(CSOStrConverter.toString(respBuf, 46, 18, hostCodePage));

	        serverRequest.setSsm(respBuf[20]);

	        /* fill in the appName and serverid if they are returned to us */
	        String appName = CSOStrConverter.toString(respBuf, 38, 8, hostCodePage);
	        // The application name is taken before the server id, so the fallback lookup below
	        // uses the name the server returned.
	        if (appName != null) appLinkage.setAppName(appName);

	        String serverid = CSOStrConverter.toString(respBuf, 30, 8, hostCodePage);
	        // A server id of eight blanks is treated as not returned. In that case the linkage
	        // manager is asked for the linkage by application name, and the result is not used
	        // here.
	        if ((serverid != null) && (!serverid.equals("        ")))
	            appLinkage.setServerid(serverid);
	        else
	            appLinkage.getAppLinkageManger().getLinkage(appLinkage.getAppName());

	        serverRequest.setInterfaceHashcode(CSOIntConverter.intFrom4Bytes(respBuf, 64, byteOrder));

	        serverRequest.setBeanData(respBuf);

	    } else if (commtype.equalsIgnoreCase("cicseci")) {

	        commArea = new byte[MAXCOMMAREA];

	        if (trace) {
		    g.trace("Data length: " + (128 + serverRequest.getDataLength()));
	        }
	        System.arraycopy(header, 0, commArea, 0, 128 + serverRequest.getDataLength());

	        /* zero rest of comm area */
	        for (int i = 128 + serverRequest.getDataLength();
		     i < MAXCOMMAREA; i++)
	            commArea[i] = 0;

	        String ctgLocation = appLinkage.getCtgLocation();
	        String ctgPort = appLinkage.getCtgPort();

	        // Trimming keeps stray blanks out of both the pooling key and the port parse.
	        ctgLocation = (ctgLocation == null) ? ctgLocation:ctgLocation.trim();
	        ctgPort = (ctgPort == null) ? ctgPort:ctgPort.trim();

	        String keyRingName = appLinkage.getKeyRingName();
	        String keyRingPassword = appLinkage.getKeyRingPassword();

	        // Connections are pooled per location and port. When both values are null, the key is
	        // "nullCSOnull", which is shared by every linkage without a CTG location.
	        String key = ctgLocation + "CSO" + ctgPort;
	        ctgKey = key;

	        // Exactly one of location and port being set is rejected. When neither is set, a
	        // default local gateway object is used instead.
	        if ((ctgLocation == null) && (ctgPort != null))
	        {
		    System.err.println("Error getting ctgLocation");
		    if (trace)
		        g.trace("getCtgLocation(): Error getting ctgLocation - no entry");

		    csoExceptionInserts[0] = ctgLocation;
		    csoExceptionInserts[1] = ctgPort;
		    csoExceptionInserts[2] = "Error getting ctgLocation";
		    csoExceptionInserts[3] = serverRequest.getUserid();
		    throw new CSOException("CSO7816E", csoExceptionInserts);
	        }
	        else if ((ctgLocation != null) && (ctgPort == null))
	        {
		    System.err.println("Error getting ctgPort");
		    if (trace)
		        g.trace("getCtgPort(): Error getting ctgPort - no entry");

		    csoExceptionInserts[0] = ctgLocation;
		    csoExceptionInserts[1] = ctgPort;
		    csoExceptionInserts[2] = "Error getting ctgPort";
		    csoExceptionInserts[3] = serverRequest.getUserid();
		    throw new CSOException("CSO7816E", csoExceptionInserts);
	        }

	        CsoEci cso;
	        // The lookup and creation happen under the map's lock so that concurrent requests for
	        // one key build only one CsoEci.
	        synchronized (CsoEciObjects)
	        {
	            cso = this.getCsoEciObjects(key);

	            if (cso == null)
	            {

		        if(CsoEciObjects.containsKey(key))
		        {
		            cso = this.getCsoEciObjects(key);
		        }
		        else
		        {
		            if (ctgLocation == null)
		            {
			        if (trace)
			        {
			            g.trace("ctgLocation and ctgPort parameters were not set");
			        }
			        cso = new CsoEci();
		            }
		            else
		            {
			        if (trace)
			        {
			            g.trace("ctgLocation and ctgPort parameters were set");
			            g.trace("ctgLocation is:" + ctgLocation);
			            g.trace("ctgPort is:" + ctgPort);

			            if (keyRingName != null )
			            {
				        g.trace("keyringname is:" + keyRingName);
				        g.trace("keyringpassword is:" + (keyRingPassword == null ? null : "********"));
			            }
			        }

			        /* convert port from String to Integer */
			        // The keyring constructor falls back to a plain connect unless both the
			        // keyring name and the password are non-null.
			        cso = new CsoEci(ctgLocation, Integer.parseInt(ctgPort), keyRingName, keyRingPassword);
		            }
		            this.setCsoEciObjects( key,  cso);
		        }
	            }
	        }

	        cso.callServer(appLinkage.getAppName(),
		    appLinkage.getLocation(),
                    appLinkage.getServerid(),
		    serverRequest.getUserid(),
		    serverRequest.getPassword(),
		    MAXCOMMAREA, commArea, appLinkage, getSessionDataObject());

	        System.arraycopy(commArea, 0, respBuf, 0, MAXCOMMAREA);

	        /* set of the data length in the response buffer */
	        serverRequest.setDataLength(CSOIntConverter.intFrom4Bytes(respBuf, 12, byteOrder));

	        /* set the bean name in the response buffer */
	        serverRequest.setBeanName(CSOStrConverter.toString(respBuf, 46, 18, hostCodePage));
	        serverRequest.setSsm(respBuf[20]);

	        /* fill in the appName and serverid if they are returned to us */
	        String appName = CSOStrConverter.toString(respBuf, 38, 8, hostCodePage);
	        if (appName != null) appLinkage.setAppName(appName);

	        String serverid = CSOStrConverter.toString(respBuf, 30, 8, hostCodePage);
	        if ((serverid != null) && (!serverid.equals("        ")))
	            appLinkage.setServerid(serverid);
	        else
	            appLinkage.getAppLinkageManger().getLinkage(appLinkage.getAppName());

	        serverRequest.setInterfaceHashcode(CSOIntConverter.intFrom4Bytes(respBuf, 64, byteOrder));

	        serverRequest.setBeanData(respBuf);

	    } else if (commtype.equalsIgnoreCase("tcpip")) {


	    // App type 0 and 3 choose between the two TCP/IP handlers. Any other type sends nothing
	    // and still returns 0.
	    if (appLinkage.getAppType() == 0) {
		CsoTcpip csotcp = new CsoTcpip();


		csotcp.callServer(serverRequest, header, appLinkage, respBuf, MAXCOMMAREA, getSessionDataObject());

	    } else if (appLinkage.getAppType() == 3) {
		CsoJavaTcpip csojtcp = new CsoJavaTcpip();
		csojtcp.callServer(serverRequest, header, appLinkage, respBuf, MAXCOMMAREA, getSessionDataObject());

	    }
	} else if (commtype.equalsIgnoreCase("tcpims")) {

	        // CSOTCPIM handler for communicating with CSOTCPIM program
	        // on a mainframe to gain access to IMS applications

	        commArea = new byte[MAXCOMMAREA];
	        System.arraycopy(header, 0, commArea, 0, 128 + serverRequest.getDataLength());

	        /* zero rest of comm area */
	        for (int i = 128 + serverRequest.getDataLength();
		     i < MAXCOMMAREA; i++)
	        commArea[i] = 0;

	        CsoTcpIMS csotcp = new CsoTcpIMS();

	        csotcp.callServerIMS(appLinkage.getLocation(),
		                 appLinkage.getTcpPort(),
	                         appLinkage.getIMSDestId(),
	                         serverRequest.getUserid(),
	                         appLinkage.getIMSGroupId(),
		                 serverRequest.getPassword(),
	                         commArea, appLinkage, getSessionDataObject());

	        System.arraycopy(commArea, 0, respBuf, 0, MAXCOMMAREA);

	        /* set of the data length in the response buffer */
	        serverRequest.setDataLength(CSOIntConverter.intFrom4Bytes(respBuf, 12, byteOrder));

	        /* set the bean name in the response buffer */
	        serverRequest.setBeanName(CSOStrConverter.toString(respBuf, 46, 18, hostCodePage));

	        serverRequest.setSsm(respBuf[20]);

	        /* fill in the appName and serverid if they are returned to us */
	        String appName = CSOStrConverter.toString(respBuf, 38, 8, hostCodePage);
	        if (appName != null) appLinkage.setAppName(appName);

	        String serverid = CSOStrConverter.toString(respBuf, 30, 8, hostCodePage);
	        // Unlike the as400 and cicseci branches, a blank server id is stored here as it is.
	        if (serverid != null)
	            appLinkage.setServerid(serverid);

	        serverRequest.setInterfaceHashcode(CSOIntConverter.intFrom4Bytes(respBuf, 64, byteOrder));

	        serverRequest.setBeanData(respBuf);

	} else if (commtype.equalsIgnoreCase("direct")) {

		CsoJavaDirect csojd = new CsoJavaDirect();
		csojd.callServer(serverRequest, header, appLinkage, respBuf, MAXCOMMAREA, getSessionDataObject());
	} else {
	        //Bad communication type
		csoExceptionInserts[0] = commtype;
		// An unknown communication type is reported with its name as the first insert.
		throw new CSOException("CSO7080E", csoExceptionInserts);

	}

	}
	// rc is never changed, so this always returns 0. Failures are reported only by CSOException.
	return rc;

    }

    /* Sends a request control word to CSOTCPUI at the host
     * for tcpip linkages.
     */

    public void notifyServer(ServerRequest serverRequest) throws CSOException {

	Object[] csoExceptionInserts = {" "," "," "," ",","};
	ApplicationLinkage appLinkage = serverRequest.getLinkage();

        // This is the nine-byte request control word written to the host listener.
        byte[] reqContWord = {0x43, 0x53, 0x4F, 0x54, 0x43, 0x50, 0x55, 0x49, 0x01};
        // CSOTCPUI

	if (appLinkage.getCommType().equalsIgnoreCase("tcpip")) {
	      // Socket to CSOTCPUI at the host
	      Socket clientSocket=null;
	      try {
	          // The server id of a tcpip linkage is used as the port number. If it is not numeric,
	          // NumberFormatException is thrown.
	          clientSocket = new Socket(appLinkage.getLocation(),
        		Integer.parseInt(appLinkage.getServerid()));
	      }
	      catch (IOException e) {
		  // Failing to connect or to open the stream is ignored silently. Only write and close
		  // failures raise CSO7819E.
		  return;
	      }
	      // Create stream for socket
	      BufferedOutputStream socketOut = null;
	      try {
	          socketOut = new BufferedOutputStream(clientSocket.getOutputStream(), 1024);
	      }
	      catch (IOException e) {
		  try { clientSocket.close(); } catch (IOException ce) { }
		  return;
	      }

	         // Write to socket
	         try {
     	            socketOut.write(reqContWord, 0, 9);
	            socketOut.flush();
	         }
	         catch (Exception e) {
		   System.err.println("CsoTcpip: Error writing REQ1 to CSOTCPUI. "+e);
		   if (appLinkage.getTrace())
		       sessionDataObject.trace("CsoTcpip: Error writing REQ1CSOTCPUI. "+e);

         	   csoExceptionInserts[0] = e;
	           csoExceptionInserts[1] = "CsoTcpip:write() to CSOTCPUI";
	           try { clientSocket.close(); } catch (IOException ce) { }
	           throw new CSOException("CSO7819E", csoExceptionInserts);
	         }

	      // close the tcpip connection
	      try{
                   // After a write failure the socket has been closed before CSO7819E.
                   clientSocket.close();
              }
              catch (IOException e) {
		 System.err.println("CsoTcpip: Error closing clientSocket. "+e);
		 if(appLinkage.getTrace())
		     sessionDataObject.trace( "CsoTcpip: Error closing clientSocket. "+e);

                 csoExceptionInserts[0] = e;
                 csoExceptionInserts[1] = "CsoTcpip:close(clientSocket)";
                 throw new CSOException("CSO7819E", csoExceptionInserts);
              }
      }

}

    /**
     * This method always returns true.
     * @param req   the server request.
     * @return true
     */
    public boolean validateUser (ServerRequest req) {

	// No check is made, and every request is accepted.
	return true;

    }

    public void setCsoEciObjects( String key, CsoEci value )
    {

	// Hashtable rejects a null key or value, so a null CsoEci here throws NullPointerException.
	CsoEciObjects.put( key, value );

    }

    /**
    * Sets the data for the current session.
    * @param gatewaySessionData
    * The session data object.
    */
   public void setSessionDataObject (GatewaySessionData gatewaySessionData) {

       this.sessionDataObject = gatewaySessionData;

   }

}
