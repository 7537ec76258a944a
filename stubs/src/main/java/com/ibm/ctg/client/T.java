/*
 * STAND-IN for the transaction gateway client's trace switch T.
 */
package com.ibm.ctg.client;

public class T {

    private static boolean stackOn;

    public static void setStackOn(boolean on) {
        stackOn = on;
    }
}
