/*
 * Reads every setting of one application from the linkage table once, at construction, into fields
 * that the communication handlers read through getters. Each key is the application name, a dot
 * and the lower-case setting name. String settings stay null when absent, and the three numeric
 * ones default to 0. Only appName and serverid can change afterwards, so an existing linkage never
 * sees a later change to the table.
 */
package com.ibm.hpt.gateway;

import java.util.Properties;

/**
 * How an application's server program is called: the settings of applname in the linkage table.
 * An absent setting is null, or 0 for a number.
 */
public class ApplicationLinkage {

    /**
     * The manager that made this linkage, kept only to be handed back by getAppLinkageManger.
     */
    private AppLinkageManager appLinkageManager;
    private String appName;
    private String commType;
    private String location;
    /**
     * The tcpip and Java TCP/IP handlers parse this string as the port number, so there it must
     * hold digits only.
     */
    private String serverid;
    private int appType;
    private int tcpPort;
    private String codePage;
    private int byteOrder;
    private boolean trace;
    private String gatewayHostname;
    private String ctgLocation;
    /**
     * Kept as a string, unlike tcpPort, so a non-numeric value causes no failure here.
     */
    private String ctgPort;
    private String keyRingName;
    private String keyRingPassword;
    private String imsDestId;
    private String imsGroupId;

    public ApplicationLinkage(AppLinkageManager appLinkageManager, String appName, Properties table) {
        this.appLinkageManager = appLinkageManager;
        this.appName = appName;
        // Values are taken as written, without trimming, so a leading or trailing blank stays part
        // of the value.
        commType = table.getProperty(appName + ".commtype");
        location = table.getProperty(appName + ".location");
        serverid = table.getProperty(appName + ".serverid");
        // Integer.parseInt does not trim, so a value such as " 3" or "abc" throws
        // NumberFormatException and no linkage is made; an absent key falls back to "0".
        appType = Integer.parseInt(table.getProperty(appName + ".apptype", "0"));
        tcpPort = Integer.parseInt(table.getProperty(appName + ".tcpport", "0"));
        codePage = table.getProperty(appName + ".codepage");
        byteOrder = Integer.parseInt(table.getProperty(appName + ".byteorder", "0"));
        // Boolean.valueOf gives true only for "true" in any case; an absent key gives null and so
        // false, as does "yes".
        trace = Boolean.valueOf(table.getProperty(appName + ".trace")).booleanValue();
        gatewayHostname = table.getProperty(appName + ".gatewayhostname");
        ctgLocation = table.getProperty(appName + ".ctglocation");
        ctgPort = table.getProperty(appName + ".ctgport");
        keyRingName = table.getProperty(appName + ".keyringname");
        keyRingPassword = table.getProperty(appName + ".keyringpassword");
        imsDestId = table.getProperty(appName + ".imsdestid");
        imsGroupId = table.getProperty(appName + ".imsgroupid");
    }

    public AppLinkageManager getAppLinkageManger() {
        return appLinkageManager;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCommType() {
        return commType;
    }

    public String getLocation() {
        return location;
    }

    public String getServerid() {
        return serverid;
    }

    /**
     * Replaces the serverid after the table was read; the table itself is left unchanged.
     */
    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public int getAppType() {
        return appType;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public String getCodePage() {
        return codePage;
    }

    public int getByteOrder() {
        return byteOrder;
    }

    public boolean getTrace() {
        return trace;
    }

    public String getGatewayHostname() {
        return gatewayHostname;
    }

    public String getCtgLocation() {
        return ctgLocation;
    }

    public String getCtgPort() {
        return ctgPort;
    }

    public String getKeyRingName() {
        return keyRingName;
    }

    public String getKeyRingPassword() {
        return keyRingPassword;
    }

    public String getIMSDestId() {
        return imsDestId;
    }

    public String getIMSGroupId() {
        return imsGroupId;
    }

    /** Lists the settings, all but the keyring password. */
    public String toString() {
        return "ApplicationLinkage: appname=" + appName + " commtype=" + commType
            + " location=" + location + " serverid=" + serverid + " apptype=" + appType
            + " tcpport=" + tcpPort + " codepage=" + codePage + " byteorder=" + byteOrder
            + " trace=" + trace + " gatewayhostname=" + gatewayHostname
            + " ctglocation=" + ctgLocation + " ctgport=" + ctgPort
            + " keyringname=" + keyRingName + " imsdestid=" + imsDestId
            + " imsgroupid=" + imsGroupId;
    }
}
