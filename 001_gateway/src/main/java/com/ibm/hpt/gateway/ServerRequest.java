/*
 * Carries one call from the gateway to a server program and back. The caller fills in the linkage,
 * the input buffer and the identity fields, and the reply overwrites the reply fields from its CSO
 * header. In the shown handlers, setReplyFields sets the data length, bean name, ssm and interface
 * hashcode, and stores the whole reply buffer as bean data.
 */
package com.ibm.hpt.gateway;

/**
 * A request to a server program and its reply. The input data keeps its first 128 bytes for the
 * CSO header, then holds dataLength bytes of data; the reply fields are set by invokeServer.
 */
public class ServerRequest {

    private ApplicationLinkage linkage;
    private byte[] inputData;
    /**
     * Counts only the bytes after the 128-byte header; on reply it is replaced by the 4-byte
     * length at header offset 12.
     */
    private int dataLength;
    /**
     * Holds the whole reply, header included, so the reply data starts at offset 128.
     */
    private byte[] beanData;
    private String sessionId;
    /**
     * On reply this is 18 bytes from header offset 46 in the host code page, so a shorter name
     * comes back blank padded.
     */
    private String beanName;
    private int interfaceHashcode;
    /**
     * On reply, the single byte at header offset 20.
     */
    private byte ssm;
    private String ezeaid;
    private byte bypassEdit;
    private String ezeusr;
    private String userid;
    private String password;
    private GatewayAccess gatewayAccess;

    /**
     * The input array is kept, not copied, so header bytes written during the call show up in the
     * caller's array.
     */
    public ServerRequest(ApplicationLinkage linkage, byte[] inputData, int dataLength) {
        this.linkage = linkage;
        this.inputData = inputData;
        this.dataLength = dataLength;
    }

    public ApplicationLinkage getLinkage() {
        return linkage;
    }

    public byte[] getInputData() {
        return inputData;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    /** The reply buffer; null lets invokeServer supply one. */
    public byte[] getBeanData() {
        return beanData;
    }

    public void setBeanData(byte[] beanData) {
        this.beanData = beanData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public int getInterfaceHashcode() {
        return interfaceHashcode;
    }

    public void setInterfaceHashcode(int interfaceHashcode) {
        this.interfaceHashcode = interfaceHashcode;
    }

    public byte getSsm() {
        return ssm;
    }

    public void setSsm(byte ssm) {
        this.ssm = ssm;
    }

    public String getEZEAID() {
        return ezeaid;
    }

    public void setEZEAID(String ezeaid) {
        this.ezeaid = ezeaid;
    }

    public byte getBypassEdit() {
        return bypassEdit;
    }

    public void setBypassEdit(byte bypassEdit) {
        this.bypassEdit = bypassEdit;
    }

    public String getEzeusr() {
        return ezeusr;
    }

    public void setEzeusr(String ezeusr) {
        this.ezeusr = ezeusr;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public GatewayAccess getGatewayAccess() {
        return gatewayAccess;
    }

    public void setGatewayAccess(GatewayAccess gatewayAccess) {
        this.gatewayAccess = gatewayAccess;
    }
}
