package com.ibm.vgj.cso;

/**
 * A failure of a call to a server program: a message id, such as CSO7819E, and its inserts.
 */
public class CSOException extends Exception {

    public CSOException(String messageId, Object[] inserts) {
        super(buildMessage(messageId, inserts));
    }

    /**
     * Id CSO7669E with inserts {url, 8050} gives "CSO7669E: url, 8050"; with no inserts the
     * message is the id alone.
     */
    private static String buildMessage(String messageId, Object[] inserts) {
        StringBuffer message = new StringBuffer(messageId);
        for (int i = 0; i < inserts.length; i++) {
            message.append(i == 0 ? ": " : ", ").append(String.valueOf(inserts[i]));
        }
        return message.toString();
    }
}
