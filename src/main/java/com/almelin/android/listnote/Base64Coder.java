package com.almelin.android.listnote;

/**
 * Base class for the base 64 coder: output buffer and write position.
 */
abstract class Base64Coder {
    /**
     * Number of bytes written to the output buffer.
     */
    public int position;

    /**
     * Buffer receiving the coded bytes.
     */
    public byte[] output;
}
