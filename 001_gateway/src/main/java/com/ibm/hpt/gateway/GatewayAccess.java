package com.ibm.hpt.gateway;

/**
 * An audit-exit request: the MYINFO index and data type, and the host exit to call. It is placed
 * in the CSO header of the next request and then cleared.
 */
public class GatewayAccess {

    private boolean auditExitRequest;
    private int myInfoIndex;
    private char myInfoDataType;
    private String hostExitName;

    public void setMyInfo(int myInfoIndex, char myInfoDataType, String hostExitName) {
        this.myInfoIndex = myInfoIndex;
        this.myInfoDataType = myInfoDataType;
        this.hostExitName = hostExitName;
        // The flag, not the fields, marks a pending request; resetMyInfo clears it after one use.
        auditExitRequest = true;
    }

    public void resetMyInfo() {
        myInfoIndex = 0;
        myInfoDataType = ' ';
        hostExitName = null;
        auditExitRequest = false;
    }

    public boolean hasAuditExitRequest() {
        return auditExitRequest;
    }

    public int getMyInfoIndex() {
        return myInfoIndex;
    }

    public char getMyInfoDataType() {
        return myInfoDataType;
    }

    public String getHostExitName() {
        return hostExitName;
    }
}
