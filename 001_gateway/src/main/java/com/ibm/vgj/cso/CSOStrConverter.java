package com.ibm.vgj.cso;

import java.nio.charset.Charset;

/**
 * Converts strings to and from the code page of the host.
 */
public class CSOStrConverter {

    /**
     * Gives the Java charset name of a linkage's code page: none is host EBCDIC (Cp037), a
     * number such as 037 or 850 is that Cp code page, and anything else is a charset name.
     */
    public static String getRemoteCodePage(String codePage) {
        if (codePage == null) {
            return "Cp037";
        }
        for (int i = 0; i < codePage.length(); i++) {
            // One non-digit makes the value a charset name used as given, such as UTF-8; 850
            // becomes Cp850.
            if (!Character.isDigit(codePage.charAt(i))) {
                return codePage;
            }
        }
        return "Cp" + codePage;
    }

    public static byte[] toBytes(String s, String codePage) {
        // An unknown charset name throws UnsupportedCharsetException.
        return s.getBytes(Charset.forName(codePage));
    }

    public static String toString(byte[] buf, int offset, int length, String codePage) {
        return new String(buf, offset, length, Charset.forName(codePage));
    }
}
