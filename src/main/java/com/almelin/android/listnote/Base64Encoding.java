package com.almelin.android.listnote;

/**
 * Standard base 64 encoder writing into the output buffer that Base64Encoder sizes.
 */
final class Base64Encoding extends Base64Coder {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /**
     * Pad the last group to 4 characters with '='.
     */
    public boolean padding = true;

    /**
     * End every 76 characters (57 input bytes) and the last line with a line break.
     */
    public boolean lineWrap = false;

    /**
     * Line breaks are "\r\n" instead of "\n".
     */
    public boolean crlf = false;

    /**
     * Encodes the first len bytes of source into output, starting at position.
     */
    public void process(byte[] source, int len) {
        // Each pass packs up to 3 bytes into one 24-bit group, first byte highest; a short last
        // group leaves its low bits zero.
        for (int i = 0; i < len; i += 3) {
            final int n = Math.min(3, len - i);
            int bits = (source[i] & 0xff) << 16;
            if (n > 1) bits |= (source[i + 1] & 0xff) << 8;
            if (n > 2) bits |= source[i + 2] & 0xff;
            for (int j = 0; j < 4; j++) {
                // n input bytes need n + 1 characters, so 1 byte gives 2, 2 give 3 and 3 give 4;
                // the slots left over become '=' or are dropped when padding is off.
                if (j <= n) {
                    output[position++] = ALPHABET[(bits >> (18 - 6 * j)) & 0x3f];
                } else if (padding) {
                    output[position++] = '=';
                }
            }
            // 57 bytes are 19 groups of 4 characters, which makes 76 per line. The last line also
            // ends with a break, even when it is short.
            if (lineWrap && ((i + 3) % 57 == 0 || i + 3 >= len)) {
                if (crlf) output[position++] = '\r';
                output[position++] = '\n';
            }
        }
    }
}
