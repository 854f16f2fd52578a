package app.ui2;

public final class BitVector {
    public BitVector() {
	size = 0;
	bits = new int[1];
    }

    public BitVector(int size) {
	this.size = size;
	bits = allocateWords(size);
    }

    /** Returns <code>true</code> if the bit is set in the vector. */
    public boolean isSet(int bit) {
	// bit >> 5 picks the int word and bit & 0x1f the bit within it; bit 37 is word 1, bit 5.
	return ((bits[bit >> 5] & (1 << (bit & 0x1f))) != 0);
    }

    /** Sets the <code>bit</code>th bit in the vector. */
    public void set(int bit) {
	bits[bit >> 5] |= (1 << (bit & 0x1f));
    }

    private static int[] allocateWords(int size) {
	// Rounds up to whole 32-bit words: size 33 needs 2.
	return new int[((size + 31) >> 5)];
    }

    private int size;
    private int[] bits;

    @Override
    public String toString() {
	StringBuffer buf = new StringBuffer(size);
	for (int i = 0; i < size; i++) {
	    if ((i & 0x7) == 0)
		buf.append(' ');
	    buf.append(isSet(i) ? 'X' : '.');
	}
	return buf.toString();
    }
}
