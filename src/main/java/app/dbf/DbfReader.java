package app.dbf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.MainApp;
import app.shapefile.LittleEndianDataInput;

/**
 * Class which handles reading a DBF file.
 * 
 */
public class DbfReader {
	
	/** Table header: version and date */
	int version;
	int day;
	int month;
	int year;
	/** Record count */
	int recordCount;
	/** Length of header in bytes */
	int headerLength;
	/** Length of each record in bytes */
	int recordLength;
	private LittleEndianDataInput input;
	private RandomAccessFile file;
	/** Length of file in bytes */
	int fileLength;
	int fieldCount;
	/* Head of the table */
	public DbfField fields[];

	/**
	 *	Constructor 
	 *
	 *@param dbfName				Name of the dbf file to read
	 *
	 *@exception  IOException		Thrown on kaputt DBF file
	 */
	public DbfReader(String dbfName)
			throws IOException {
		
		//Workaround - unzip SSVDateien aus BidExport
		InputStream headerStream;
		ZipFile sessionZip = null;
		// With the flag set, the entry is taken from the session zip if present, otherwise from
		// disk.
		if (MainApp.isBidExported) {
			ZipFile zip = new ZipFile(new File(MainApp.sessionName));
			sessionZip = zip;
			ZipEntry SSVfile = zip.getEntry(dbfName);
			// Wenn keine SSVDatei im zip Archiv steht, 
			// lade die SSV-Datei nicht aus der ZIP Datei, sondern von Festplatte
			if (SSVfile == null) {
				 headerStream = new FileInputStream(dbfName);
			} 
			else {
				 headerStream = zip.getInputStream(SSVfile);
			}
		}
		else headerStream = new FileInputStream(dbfName);
		
		LittleEndianDataInput in = new LittleEndianDataInput(headerStream);
		
		//Workaround - unzip SSVDateien aus BidExport
		if (MainApp.isBidExported) {
			// The zip entry is copied byte for byte to "<entry>.SSVtmp" in the JVM temp directory
			// for random access.
			ZipFile zip = new ZipFile(new File(MainApp.sessionName));
			ZipEntry SSVfile = zip.getEntry(dbfName);
			if (SSVfile != null) {
				String entryName = SSVfile.getName();
				InputStream ssvStream = zip.getInputStream(SSVfile);
				File ssvtmp = new File( new File(System.getProperty("java.io.tmpdir")),
						 entryName + ".SSVtmp");
			    
				OutputStream writer = new FileOutputStream(ssvtmp);
				byte[] buf = new byte[8192];
				int n;
				
				while ((n = ssvStream.read(buf)) != -1) writer.write(buf, 0, n);
				writer.flush();
				writer.close();
				ssvStream.close();
				file = new RandomAccessFile(ssvtmp,"r"); 
			}
			else {
				file = new RandomAccessFile(new File(dbfName), "r"); 
			}
			zip.close();
		}
		else file = new RandomAccessFile(new File(dbfName), "r"); 
		//end workaround
		
		try {
			readFields(in);
		}
		finally {
			headerStream.close();
			if (sessionZip != null) sessionZip.close();
		}
	}

	private void readFields(LittleEndianDataInput in)
			throws IOException {

		// Fills version, counts and lengths on this object; it must run before fieldCount sizes
		// the array.
		new HeaderReader(this,in); // Read Header of Table
		input = in;
		/* Create array of fields to hold this table ;-) */
		fields = new DbfField[fieldCount];
		// Starts at 1 because byte 0 of each record is the deletion flag. For lengths 10 and 8,
		// fields start at 1 and 11.
		int pos = 1; /* 1-based byte position in record */
		for (int i = 0; i < fieldCount; i++) {
			fields[i] = new DbfField(); /* Alloc field */
			fields[i].read(pos, input); /* Read from file */
			pos += fields[i].length;
		}
		// Skips the single header terminator byte after the last descriptor.
		in.skipBytes(1); //Header terminator

	}

	/** Closes the table file; no record can be read after this. */
	public void close() throws IOException {
		file.close();
	}

	/* Read the record with the given index into a buffer */
	public StringBuffer readRecord(int recordIndex) throws IOException {

		StringBuffer record = new StringBuffer(recordLength + fieldCount);

		/* Calculate the position in the file */
		file.seek(headerLength + (recordLength * recordIndex));
		byte[] bytes = new byte[recordLength];
		for (int i = 0; i < recordLength; i++) {

			try {
				bytes[i] = file.readByte();
			}
			catch (Exception e) { //Kein vollständiger Datensatz mehr lesbar
				// Any read failure, including a truncated last record, yields null rather than
				// partial data.
				return null;
			}
		}
		record.append(new String(bytes));
		return record;
	}
}
