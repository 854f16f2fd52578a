package contour;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

public class DataTable  
{
	private String[][] data;
	String[] header;
	int rowCount = 0;
	int columnCount = 0;

	public DataTable(String fileName) 
	{
		try
		{
			LineNumberReader reader = new LineNumberReader( new FileReader( fileName ) );
	
			String delimiter = " ";
			// The delimiter is picked from the header line only: tab first, then comma, then
			// semicolon, else a space. An empty file makes readLine return null, and the catch
			// below leaves data null.
			String line = reader.readLine().trim();
			if( line.indexOf("\t") > -1 )
				delimiter = "\t";
			else if( line.indexOf(",") > -1 )
				delimiter = ",";
			else if( line.indexOf(";") > -1 )
				delimiter = ";";
	
			header = line.split(delimiter); // get first line :
			columnCount = header.length;
			
			Vector v = new Vector();
			while( reader.ready() ) 
			{
				line = reader.readLine().trim();
				String[] a = line.split(delimiter);
				// A row is kept only if it has exactly as many fields as the header, so every
				// stored row is full width. String.split drops trailing empty fields, so a row
				// ending in empty values counts as short.
				if( a.length == columnCount )
					v.add( a );
				else
					System.out.println("row incomplete : "+ line );
			}
			reader.close(); // finish reading : data values
			
			System.out.println("DataTable["+columnCount+"]["+v.size()+"]" );

			data = new String[v.size()][columnCount];
			for( int i = 0; i < v.size(); i++ ) 
				setRow( (String[]) v.get(i), i );
	
			// Set only after every row is copied, so a failed read leaves rowCount at 0.
			rowCount = v.size();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	public String[] getHeader() { return header; }
	public String[][] getData() { return data; }
	public String getValue( int row, int col ) { return data[row][col]; }
	/**
	 * Overwrites a row of the existing array in place. A line of the wrong length is reported and
	 * ignored.
	 */
	public void setRow( String[] line, int row ) 
	{
		if( line.length == columnCount ) {
			for( int col = 0; col < columnCount; col++ )
				data[row][col] = line[col];
		}
		else {
			System.out.println("invalid row length "+line.length+" -> expected :"+columnCount );
		}
	}
}
