package com.ibm.vgj.wgs;

/**
 * Thrown when a VGJBigNumber value does not fit in MAX_DIGITS digits, or an operation on it
 * cannot be done (divide by zero, a bad string).
 */
public class VGJBigNumberException extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public VGJBigNumberException() {
        super();
    }

    public VGJBigNumberException(String message) {
        super(message);
    }
}
