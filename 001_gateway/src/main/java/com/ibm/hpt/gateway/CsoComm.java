package com.ibm.hpt.gateway;

import com.ibm.vgj.cso.CSOException;
import com.ibm.vgj.cso.CSOIntConverter;
import com.ibm.vgj.cso.CSOStrConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The base of the communication handlers: the commarea trace, the socket exchange with a host
 * and the reply fields that the handlers share.
 */
public class CsoComm {

    /**
     * Traces the data length of the CSO header (offset 12), then a dump of the first length bytes
     * of buffer, 16 a line: offset, hex, and the characters in the host code page.
     */
    public void traceBuffer(byte[] buffer, int length, int byteOrder, String hostCodePage,
                            GatewaySessionData sessionData) {

        // Reads 4 bytes at offset 12, so buffer must hold at least 16 bytes.
        sessionData.trace("Data length: " + CSOIntConverter.intFrom4Bytes(buffer, 12, byteOrder));
        // A length past the end of buffer is clipped, so only the bytes present are dumped.
        length = Math.min(length, buffer.length);
        for (int offset = 0; offset < length; offset += 16) {
            int count = Math.min(16, length - offset);
            String hexOffset = Integer.toHexString(offset);
            // Left-pads the offset to 8 hex digits; offset 128 prints as 00000080.
            StringBuffer line = new StringBuffer("00000000".substring(hexOffset.length()));
            line.append(hexOffset).append("  ");
            for (int i = 0; i < 16; i++) {
                if (i < count) {
                    // & 0xFF stops bytes above 0x7F from printing as negative, sign-extended
                    // values.
                    String hex = Integer.toHexString(buffer[offset + i] & 0xFF);
                    line.append(hex.length() == 1 ? "0" : "").append(hex).append(' ');
                } else {
                    // Pads a short last line so the character column still lines up.
                    line.append("   ");
                }
            }
            // Control characters become dots, so each dump entry stays on one line.
            line.append(' ').append(CSOStrConverter.toString(buffer, offset, count, hostCodePage)
                                    .replaceAll("\\p{Cntrl}", "."));
            sessionData.trace(line.toString());
        }
    }

    /**
     * Sends request[0 .. length) to the host at location and port, ends the output, and reads
     * the reply to the end of the stream into reply, at most maxLength bytes.
     * @return the number of bytes read.
     */
    protected int exchange(String location, int port, byte[] request, int length,
                           byte[] reply, int maxLength) throws CSOException {

        // operation names the last step begun, so the CSO7819E says where the exchange failed.
        String operation = "connect";
        try {
            Socket socket = new Socket(location, port);
            operation = "write";
            OutputStream out = socket.getOutputStream();
            out.write(request, 0, length);
            out.flush();
            // Ending the output marks the end of the request; a host that reads to end of stream
            // replies only after this.
            socket.shutdownOutput();
            operation = "read";
            InputStream in = socket.getInputStream();
            int total = 0;
            int n = 0;
            // Stops at maxLength or at end of stream. A reply longer than maxLength is cut, and
            // the loop waits until the host closes.
            while (total < maxLength && (n = in.read(reply, total, maxLength - total)) != -1) {
                total += n;
            }
            operation = "close";
            socket.close();
            return total;
        } catch (IOException e) {
            throw failure(e, operation);
        }
    }

    /**
     * Calls a host program through exchange: four 8-byte fields, blank padded, in the host code
     * page, then commArea[0 .. length). The reply has the same layout; its commarea part is copied
     * back into commArea.
     */
    protected void callHost(String location, int port, String[] fields, byte[] commArea,
                            int length, ApplicationLinkage linkage) throws CSOException {

        String hostCodePage = CSOStrConverter.getRemoteCodePage(linkage.getCodePage());
        // The first 32 bytes hold four 8-byte fields; a length of 100 gives a 132-byte request.
        byte[] request = new byte[32 + length];
        for (int i = 0; i < 4; i++) {
            // Appending 8 blanks and keeping 8 characters pads short fields and cuts long ones, so
            // USER1 becomes USER1 and three blanks. The code page must give one byte per
            // character.
            System.arraycopy(CSOStrConverter.toBytes((fields[i] + "        ").substring(0, 8), hostCodePage),
                             0, request, 8 * i, 8);
        }
        System.arraycopy(commArea, 0, request, 32, length);
        // The reply buffer is the size of the request, so a longer reply is cut.
        byte[] reply = new byte[request.length];
        int n = exchange(location, port, request, request.length, reply, reply.length);
        // A reply of 32 bytes or fewer leaves commArea unchanged. A longer one has its bytes after
        // the fields copied over the start of commArea.
        if (n > 32) {
            System.arraycopy(reply, 32, commArea, 0, n - 32);
        }
    }

    /**
     * Sets the reply fields of serverRequest from the CSO header in respBuf, and respBuf as its
     * bean data.
     */
    protected void setReplyFields(ServerRequest serverRequest, byte[] respBuf, ApplicationLinkage linkage) {

        String hostCodePage = CSOStrConverter.getRemoteCodePage(linkage.getCodePage());
        int byteOrder = linkage.getByteOrder();
        // CSO header offsets: data length at 12, ssm at 20, an 18-byte bean name at 46, interface
        // hashcode at 64.
        serverRequest.setDataLength(CSOIntConverter.intFrom4Bytes(respBuf, 12, byteOrder));
        serverRequest.setBeanName(CSOStrConverter.toString(respBuf, 46, 18, hostCodePage));
        serverRequest.setSsm(respBuf[20]);
        serverRequest.setInterfaceHashcode(CSOIntConverter.intFrom4Bytes(respBuf, 64, byteOrder));
        // respBuf itself, not a copy, becomes the bean data.
        serverRequest.setBeanData(respBuf);
    }

    /**
     * The CSO7819E failure of a socket or a direct call: the exception, then "<Class>:<operation>".
     */
    protected CSOException failure(Exception e, String operation) {

        // The first insert is the exception, and the second is the handler and step, such as
        // CsoTcpip:connect. The last three are fixed.
        Object[] csoExceptionInserts = { e, getClass().getSimpleName() + ":" + operation, " ", " ", "," };
        System.err.println(csoExceptionInserts[1] + ": " + e);
        return new CSOException("CSO7819E", csoExceptionInserts);
    }
}
