/*
 * Writes a dBASE-style table: the schema's header first, then one fixed-length record per call
 * through a direct buffer sized to the schema's record length, and finally a single terminating
 * byte on close. Records can only be written once the constructor has finished writing the header,
 * and close ends use of the channel.
 */
package app.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/*
 * A DbfWriter writes the header of the given schema and then
 * records of string values to a channel.
 */
public class DbfWriter {
    private DbfSchema schema;
    private WritableByteChannel channel;
    private ByteBuffer buffer;

    public DbfWriter(DbfSchema schema, WritableByteChannel channel)
            throws IOException {
        schema.writeHeader(channel);
        this.schema = schema;
        this.channel = channel;
        allocateBuffer();
    }

    private void allocateBuffer() {
        buffer = ByteBuffer.allocateDirect(schema.getRecordLength());
    }

    /**
     * A channel write may take only part of the buffer, so the loop keeps writing from the
     * advanced position until the count of bytes left from position to limit reaches zero.
     */
    private void flushBuffer() throws IOException {
        buffer.position(0);
        int count = buffer.remaining();
        do {
            count -= channel.write(buffer);
        } while (count > 0);
    }

    public void writeRecord(Object[] values) throws DbfException, IOException {
        if (values.length != schema.getFieldCount()) {
            throw new DbfException("Wrong number of fields "
                    + values.length + " expected " + schema.getFieldCount());
        }
        buffer.position(0);
        // The leading space is the record's deletion flag, marking it as not deleted; field bytes
        // follow in schema order with no padding added here.
        buffer.put((byte) ' ');
        for (int i = 0; i < schema.getFieldCount(); i++) {
        	String str = (String)values[i];
        	// Each value must be a String. Its bytes are copied unchanged, so values are expected
        	// to be padded to their field length already.
        	buffer.put(str.getBytes());
        }
        flushBuffer();
    }

    /**
     * Writes the terminating byte and closes the channel.
     * 
     * @throws IOException
     */
    public void close() throws IOException
    {
        // Write terminating character
        buffer.position(0);
        buffer.put((byte) (0x00));
        // Limiting the buffer to one byte makes flushBuffer write only the terminator rather than
        // a whole record.
        buffer.position(0).limit(1);
        flushBuffer();

        channel.close();
    }
}
