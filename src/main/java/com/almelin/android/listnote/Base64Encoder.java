package com.almelin.android.listnote;

import java.io.UnsupportedEncodingException;

/**
 * Contains base 64 encoding logic for saving notes.
 * 
 * Password encryption is used to encode the data, which may produce
 * byte data values outside the ASCII range. This class base 64 encodes
 * the outgoing encrypted data.
 */
public class Base64Encoder {
	private Base64Encoder() {} // Don't allow instantiation.
    /**
     * Encodes a byte array into Base64 notation. Does not GZip-compress
     * data.
     *
     * @param source The data to convert
     */
    public static String encode(byte[] source) {
        try {
        	// An empty array gives an empty string, and a null one throws NullPointerException
        	// here.
        	int len = source.length;
            Base64Encoding b64 = new Base64Encoding();

            // Compute number bytes needed
            int outLen = (len / 3) * 4;
            // With padding, any partial group takes four characters. Without it, one leftover byte
            // takes two and two take three. For example, 10 bytes give 16 padded or 14 unpadded.
            boolean b4 = b64.padding;
            if (b4)
                b4 = (len % 3) > 0;
            else {
                switch (len % 3) {
                    case 0:
                        break;
                    case 1:
                        outLen += 2;
                        break;
                    case 2:
                        outLen += 3;
                        break;
                }
            }
            if (b4)
                outLen += 4;

            // If breaking lines is requested, add room for the line breaks
            if (b64.lineWrap && len > 0) {
                // one line break per started block of 57 input bytes
                int lines = (len - 1) / 57 + 1;
                // For example, 58 input bytes make 2 lines, which is 4 extra bytes with CRLF.
                outLen += (b64.crlf ? 2 : 1) * lines;
            } // end if: add newline slots

            // Output array.
            b64.output = new byte[outLen];

            // Do the work
            b64.process(source, len);

            // process must fill the array exactly; this check only runs when assertions are
            // enabled.
            assert b64.position == outLen;
            byte[] out = b64.output;
            return new String(out, "US-ASCII");
        } catch (UnsupportedEncodingException uue) {
            // Every Java platform supports US-ASCII, so this is not expected to happen.
            throw new AssertionError(uue);
        }
    }
	
}
