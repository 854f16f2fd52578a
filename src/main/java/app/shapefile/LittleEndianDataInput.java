/*
 * Implements DataInput over any InputStream so that multi-byte numbers can be decoded either
 * little-endian (the default) or big-endian, chosen by a flag that setLittleEndian can change
 * between reads. In big-endian mode each multi-byte read delegates to an internal DataInputStream.
 * In little-endian mode it reads the raw bytes through that same stream into a shared scratch
 * buffer and assembles them lowest byte first. Float and double go through the int and long
 * readers, so they follow the same order, while single-byte, bulk, line and UTF reads always
 * delegate unchanged.
 */
package app.shapefile;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Simple helper class to read the little endian data
 */
public class LittleEndianDataInput
                implements DataInput {

  /**
   * Every read in both modes goes through this one stream, so the byte order can switch mid-stream
   * without losing position.
   */
  private DataInputStream dataStream;
  /**
   * Used only to build dataStream; no method reads from it directly.
   */
  private InputStream inputStream;

  /**
   * Scratch space reused by every little-endian read and shared by all calls on one instance;
   * eight bytes covers the widest value, a long.
   */
  byte[] buffer;
  /**
   * Checked at the start of each multi-byte read, so a change takes effect on the next call.
   */
  private boolean littleEndian = true;

  public LittleEndianDataInput(InputStream is) {
    this.inputStream = is;
    dataStream = new DataInputStream(inputStream);
    buffer = new byte[8];
  }

  /**
   * Bytes arrive low then high, so 0x34, 0x12 gives 0x1234. The masks stop each byte from
   * sign-extending, and the final cast to short restores the sign, so 0xFF, 0xFF gives -1.
   */
  @Override
  public final short readShort()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readShort();
    }
    // Otherwise, read the two bytes.
    dataStream.readFully(buffer, 0, 2);
    // Swap the bytes.
    return (short) (
                    ( (buffer[1] & 0xff) << 8) |
                    (buffer[0] & 0xff));
  }

  /**
   * Same assembly as readShort but without the cast, so the result stays in 0..65535; 0xFF, 0xFF
   * gives 65535.
   */
  @Override
  public final int readUnsignedShort()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readUnsignedShort();
    }
    // Otherwise, read the two bytes.
    dataStream.readFully(buffer, 0, 2);
    return (
                    ( (buffer[1] & 0xff) << 8) |
                    (buffer[0] & 0xff));
  }

  @Override
  public final char readChar()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readChar();
    }
    // Otherwise, read the two bytes.
    dataStream.readFully(buffer, 0, 2);
    // Swap the bytes.
    return (char) (
                    ( (buffer[1] & 0xff) << 8) |
                    (buffer[0] & 0xff));
  }

  /**
   * buffer[3] needs no mask because shifting it left by 24 pushes its sign-extended bits out of
   * the int; the lower three bytes must be masked or a negative byte would set every higher bit.
   * Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
   */
  @Override
  public final int readInt()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readInt();
    }
    // Otherwise, read the four bytes.
    dataStream.readFully(buffer, 0, 4);
    // Swap the bytes.
    return (
                    ( (buffer[3] << 24)) |
                    ( (buffer[2] & 0xff) << 16) |
                    ( (buffer[1] & 0xff) << 8) |
                    ( (buffer[0] & 0xff)));
  }

  /**
   * The top byte is widened to long and shifted by 56, which discards its sign-extended bits; each
   * lower byte is masked before widening for the same reason as in readInt.
   */
  @Override
  public final long readLong()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readLong();
    }
    // Otherwise, read the eight bytes.
    dataStream.readFully(buffer, 0, 8);
    // Swap the bytes.
    return (
                    ( (long) buffer[7] << 56) |
                    ( (long) (buffer[6] & 0xff) << 48) |
                    ( (long) (buffer[5] & 0xff) << 40) |
                    ( (long) (buffer[4] & 0xff) << 32) |
                    ( (long) (buffer[3] & 0xff) << 24) |
                    ( (long) (buffer[2] & 0xff) << 16) |
                    ( (long) (buffer[1] & 0xff) << 8) |
                    ( (long) (buffer[0] & 0xff)));

  }

  /**
   * Reuses readInt so the four bytes are reordered before Float.intBitsToFloat interprets them as
   * an IEEE 754 bit pattern.
   */
  @Override
  public final float readFloat()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readFloat();
    }
    // Otherwise, read an int and convert to float.
    return Float.intBitsToFloat(readInt());
  }

  @Override
  public final double readDouble()
                  throws IOException {
    if (!littleEndian) {
      return dataStream.readDouble();
    }
    // Otherwise, read a long and convert to double.
    return Double.longBitsToDouble(readLong());
  }

  @Override
  public final void readFully(byte[] b)
                  throws IOException {
    dataStream.readFully(b, 0, b.length);
  }

  @Override
  public final void readFully(byte[] b, int off, int len)
                  throws IOException {
    dataStream.readFully(b, off, len);
  }

  @Override
  public final int skipBytes(int n)
                  throws IOException {
    return dataStream.skipBytes(n);
  }

  /**
   * A single byte has no order, so this method, readByte and readUnsignedByte ignore the flag.
   */
  @Override
  public final boolean readBoolean()
                  throws IOException {
    return dataStream.readBoolean();
  }

  @Override
  public final byte readByte()
                  throws IOException {
    return dataStream.readByte();
  }

  @Override
  public final int readUnsignedByte()
                  throws IOException {
    return dataStream.readUnsignedByte();
  }

  @Override
  public final String readLine()
                  throws IOException {
    return dataStream.readLine();
  }

  /**
   * DataInputStream reads the UTF length prefix big-endian whatever the flag says.
   */
  @Override
  public final String readUTF()
                  throws IOException {
    return dataStream.readUTF();
  }

  /**
   * True selects little-endian decoding; false makes every multi-byte read behave exactly like
   * DataInputStream.
   */
  public final void setLittleEndian(boolean le) {
    littleEndian = le;
  }
}
