package app.dbf;

import java.io.IOException;

import app.shapefile.LittleEndianDataInput;

class HeaderReader {

    final DbfReader table; 

    public HeaderReader(DbfReader table, LittleEndianDataInput in)
            throws IOException {
        
        this.table = table;
        readHeader(in);
    }

    private void readHeader(LittleEndianDataInput in)
            throws IOException {

        // Version, then date of last update as unsigned bytes (year since 1900)
        table.version = in.readUnsignedByte();
        // The stored byte counts years since 1900.
        table.year = in.readUnsignedByte() + 1900;
        table.month = in.readUnsignedByte();
        table.day = in.readUnsignedByte();
        /* int with recordcount */
        table.recordCount = in.readInt();
        /* Short with headerlength */
        table.headerLength = in.readShort();
        /* Short with recordlength */
        table.recordLength = in.readShort();
        /* Calculate the filelen in byte for DBFile */
        table.fileLength = table.recordLength * table.recordCount + table.headerLength + 1;
        /* Calculate fields in this table */
        table.fieldCount = (table.headerLength - 32 - 1) / 32;
        
        // 12 bytes read so far plus 20 reserved completes the 32-byte header.
        in.skipBytes(20);
    }
}
