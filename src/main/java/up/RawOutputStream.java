/*
 * Growable in-memory byte buffer that serializes primitives, strings and byte arrays in
 * little-endian order. Every typed writer ends in the single-byte or array write, which share the
 * bf and count state and enlarge bf by at least BLOC_SIZE bytes when it is full. toByteArray
 * copies out the first count bytes. close discards the buffer, so it has to be the last call.
 */
package up;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class RawOutputStream implements Closeable
{
    private static final int BLOC_INITIAL_SIZE = 64;
    private static final int BLOC_SIZE = 1024;

    protected byte[] bf;
    protected int count;

    public RawOutputStream() {
	this(BLOC_INITIAL_SIZE);
    }
    
    public RawOutputStream(int size) {
	if (size < 0)
	    throw new IllegalArgumentException("Negative initial size: " + size);
	bf = new byte[size];
    }

    public final synchronized void write(final int b) {
        int newcount = count + 1;
        // Growth is at least BLOC_SIZE bytes at a time. For example, when a full 64-byte buffer
        // takes its 65th byte, it grows to max(64+1024, 65) = 1088.
        if (newcount > bf.length)
            bf = copyOf(bf, Math.max(bf.length + BLOC_SIZE, newcount));
        bf[count] = (byte)b;
        count = newcount;
    }

    public final synchronized void write(final byte b[], final int off, final int len) {
        if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = count + len;
        if (newcount > bf.length) {
            // A large write can need more than one block. Writing 2000 bytes into an empty 64-byte
            // buffer sizes it to 2000, not 1088.
            bf = copyOf(bf, Math.max(bf.length + BLOC_SIZE, newcount));
        }
        System.arraycopy(b, off, bf, count, len);
        count = newcount;
    }

    public final void write(byte b[]) {
        if (b != null) write(b, 0, b.length);
    }

    /** Returns a copy of the written bytes, or null if nothing was written. */
    public final synchronized byte[] toByteArray() {
	byte ret[] = null;
	if (count > 0) {
	    ret = new byte[count];
	    System.arraycopy(bf, 0, ret, 0, count);
	}
	return ret;
    }

    public final synchronized int size() {
        return count;
    }

    public final void writeBoolean(final boolean v) {
	write(v ? 1 : 0);
    }

    public final void writeByte(final int v) {
	write(v);
    }

    // Multi-byte values are written in little-endian order.
    public final void writeShort(final int v) {
	write((v >>> 0) & 0xFF);
	write((v >>> 8) & 0xFF);
    }

    /**
     * Only the low 16 bits are kept, so the output is identical to writeShort.
     */
    public final void writeChar(final int v) {
	write((v >>> 0) & 0xFF);
	write((v >>> 8) & 0xFF);
    }

    public final void writeInt(final int v) {
	write((v >>> 0) & 0xFF);
	write((v >>> 8) & 0xFF);
	write((v >>> 16) & 0xFF);
	write((v >>> 24) & 0xFF);
    }

    public final void writeLong(final long v) {
	// Each cast keeps only the low eight bits of the shifted value, so the long goes out lowest
	// byte first, like writeInt.
	write((byte)((int)(v >>> 0)));
	write((byte)((int)(v >>> 8)));
	write((byte)((int)(v >>> 16)));
	write((byte)((int)(v >>> 24)));
	write((byte)((int)(v >>> 32)));
	write((byte)((int)(v >>> 40)));
	write((byte)((int)(v >>> 48)));
	write((byte)((int)(v >>> 56)));
    }

    public final void writeFloat(final float v) {
	writeInt(Float.floatToIntBits(v));
    }

    public final void writeDouble(final double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    // Length-prefixed UTF-8; null is written as length 0.
    public final void writeString(final String s) throws UnsupportedEncodingException {
	if (s == null) {
	    writeInt(0);
	} else {
	    // The prefix counts UTF-8 bytes, not chars. For example, "é" writes the length 2 followed
	    // by two bytes.
	    final byte b[] = s.getBytes("utf-8");
	    writeInt(b.length);
	    if (b.length > 0)
		write(b);
	}
    }

    public final void writeByteArray(final byte b[]) {
	if (b == null) {
	    // Null and empty arrays both produce the same four zero bytes, so a reader sees an empty
	    // array either way.
	    writeInt(0);
	} else {
	    writeInt(b.length);
	    if (b.length > 0)
		write(b);
	}
    }

    private static final byte[] copyOf(byte[] original, int newLength) {
	final byte[] copy = new byte[newLength];
	System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
	return copy;
    }

    @Override
    public final void close() throws IOException {
        bf = null;
        count = 0;
	System.gc();
    }

    @Override
    public final synchronized String toString() {
        // Decodes the written bytes with the platform default charset, not the UTF-8 used by
        // writeString.
        return new String(bf, 0, count);
    }
}
