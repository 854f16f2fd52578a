/*
 * Collects the field definitions of a dBASE III table and writes its file header. addField checks
 * each field and gives it a byte offset by adding its length to the running record length, so
 * fields must be added in the order they sit in each record. setRecordCount must be called before
 * writeHeader, because the count is written into the header. writeHeader writes a fixed 32-byte
 * block, then one 32-byte descriptor per field in insertion order, then a terminator byte, with
 * all numbers little-endian.
 */
package app.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;
import java.util.Calendar;
import java.util.Vector;

/**
 * The field list and record count of a dBASE III table to be written, and its file header.
 */
public class DbfSchema {

    /**
     * Raw Vector of FieldSpec objects in insertion order; writeHeader writes the descriptors in
     * this order.
     */
    private Vector fields = new Vector();
    private int recordCount = 0;
    /** 1 for the deletion flag, then the field lengths */
    private int recordLength = 1;

    /**
     * decimalCount is not checked, and duplicate names are accepted. Example: fields of length 10
     * and then 8 get offsets 1 and 11, and the record length grows from 1 to 19.
     */
    public void addField(String name, char type, int length, int decimalCount) throws DbfException {
        if (name.length() > 10)
            throw new DbfException("Field name longer than 10 characters: " + name);
        if (length < 1 || length > 254)
            throw new DbfException("Wrong field length " + length + " for " + name);
        FieldSpec field = new FieldSpec(this);
        field.name = name;
        field.type = type;
        field.length = length;
        field.decimalCount = decimalCount;
        field.offset = recordLength;
        fields.add(field);
        recordLength += length;
    }

    public void setRecordCount(int count) {
        recordCount = count;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public int getRecordLength() {
        return recordLength;
    }

    /**
     * Writes the 32 byte table header, a 32 byte descriptor per field and the header terminator.
     */
    public void writeHeader(WritableByteChannel channel) throws IOException {
        // Example: three fields give 32 + 96 + 1 = 129 bytes, and this value is also stored as the
        // header length.
        int headerLength = 32 + 32 * fields.size() + 1;
        ByteBuffer buffer = ByteBuffer.allocate(headerLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        buffer.put((byte) 0x03);
        // The year is stored in one byte as its offset from 1900, and the month is shifted from
        // Calendar's zero-based month to 1..12.
        buffer.put((byte) (now.get(Calendar.YEAR) - 1900));
        buffer.put((byte) (now.get(Calendar.MONTH) + 1));
        buffer.put((byte) now.get(Calendar.DAY_OF_MONTH));
        // The record count goes into bytes 4..7, the header length into bytes 8..9 and the record
        // length into bytes 10..11.
        buffer.putInt(recordCount);
        buffer.putShort((short) headerLength);
        buffer.putShort((short) recordLength);
        // Bytes 12..31 stay zero because ByteBuffer.allocate zero-fills the buffer.
        buffer.position(32);
        for (int i = 0; i < fields.size(); i++) {
            FieldSpec field = (FieldSpec) fields.get(i);
            int start = buffer.position();
            byte[] name = field.name.getBytes();
            // getBytes uses the platform default charset, and the result is cut to 10 bytes; the
            // rest of the 11-byte name slot stays zero.
            buffer.put(name, 0, Math.min(name.length, 10));
            buffer.position(start + 11);
            buffer.put((byte) field.type);
            // Writes four zero bytes at descriptor offsets 12..15. The length goes to offset 16
            // and the decimal count to offset 17, and jumping to start + 32 leaves the rest zero.
            // A length from 128 to 254 becomes a negative byte, but its bit pattern is still the
            // unsigned length.
            buffer.putInt(0);
            buffer.put((byte) field.length);
            buffer.put((byte) field.decimalCount);
            buffer.position(start + 32);
        }
        buffer.put((byte) 0x0D);
        // flip makes the written bytes readable. The loop repeats because one write may take fewer
        // bytes than remain.
        buffer.flip();
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }
}
