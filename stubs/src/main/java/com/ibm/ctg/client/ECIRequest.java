/*
 * STAND-IN for the transaction gateway client's ECIRequest: an external call of a CICS program,
 * flowed through JavaGateway. Only what CsoEci uses is here.
 */
package com.ibm.ctg.client;

public class ECIRequest {

    /** The return code of the call; 0 when the program ran. */
    public int Cics_Rc;
    /** The abend code of the program, if it ended abnormally. */
    public String Abend_Code;

    /**
     * Ignores all arguments, unlike the real ECIRequest.
     */
    public ECIRequest(int mode, String ras, String userid, String password,
                      String applname, String procName, byte[] commArea, int commAreaLength,
                      int option1, int option2) {
    }
}
