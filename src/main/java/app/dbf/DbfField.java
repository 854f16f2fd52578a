package app.dbf;

import java.io.IOException;

import app.shapefile.LittleEndianDataInput;

/**
 * One entry in the field list of this table
 */
public class DbfField {

    /** Field name, up to 10 chars */
    public StringBuffer name = new StringBuffer(11);
    /** Field type: C=Char, D=Date, L=Logical, M=Memo, N=Number, ... */
    char type;
    /** 1-based byte position of the field in the record */
    public int index;
    /** Max field length in bytes */
    public int length;
    /** Only for numeric types */
    private int decimalCount;

    @Override
    public String toString() {
        // Produces, e.g., "NAME N 10.2".
        return (new String(this.name + " " + this.type + " " + this.length + "." + this.decimalCount));
    }

    /**
     * Read the field specs from the file
     */
    public void read(int index, LittleEndianDataInput in)
            throws IOException {
        // The name occupies 11 NUL-padded bytes; trim() also strips the NULs.
        byte[] nameBytes = new byte[11];

        /* Bytes 0 - 10: Field name as ASCII0 string */
        for (int i = 0; i < 11; i++) {
            nameBytes[i] = in.readByte();
        }
        // Appends rather than replaces, so calling read twice concatenates names.
        this.name.append(new String(nameBytes).trim());
        /* The next one: type */
        this.type = (char) in.readUnsignedByte();
        // The position comes from the caller, not from the file.
        this.index = index; //Byte position in record
        // For the listed types the descriptor is 32 bytes: 11 + 1 + 4 + 2 + 14.
        in.skipBytes(4);

        switch (type) {
            case 'N':
            case 'n':
            case 'f':
            case 'F': // Fixed point
                this.length = in.readUnsignedByte();
                this.decimalCount = in.readUnsignedByte();
                break;
            case 'C':
            case 'c':
            case 'D':
            case 'G':
                /* Only length is interesting */
                this.length = in.readUnsignedByte();
                // Read only to advance past the byte; the value is then discarded.
                this.decimalCount = in.readUnsignedByte();
                this.decimalCount = 0;
                break;
            case 'M':
            case 'L':
                /* Ignored for other types */
                this.length = in.readUnsignedByte();
                this.decimalCount = in.readUnsignedByte();
                this.decimalCount = 0;
                break;
            default:
                System.out.println("Help - wrong field type: " + this.type);
                this.length = in.readUnsignedByte();
                this.decimalCount = in.readUnsignedByte();
                break;
        }
        in.skipBytes(14); //Jetzt gehts weiter mit dem neuen Feldnamen
    }
}
