package app.grid.io;

import app.MainApp;
import app.ui2.CipherStreams;
import app.ui2.FileNameUtils;
import app.ui2.MathUtil;
import app.ui2.TabData;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JProgressBar;

public class GridFileWriter
{
	/*
	* writes header file and binary data file (*.rvmdb)
	*/
	public static void writeBinaryGrid( VoxelGrid grid , Vector voxels , String[] columnNames , String fileName  , JProgressBar progress)
	{
		// determine column types
	    String[] typeNames = GridFileWriter.inferColumnTypes( grid , voxels );
	    
		// Each output record per voxel holds all existing field values copied from the binary
		// file, then one float per voxels array, or one per grid file when voxels is null. With
		// voxels null, the column names come from the grid file names and every grid is loaded up
		// front, nx*ny*nz floats each.
		Vector grids = null;
		String[]  names = columnNames;
		// in case we just extract the 3D values we have to store the file names as header names
		if( voxels == null )
	    {
			// determine header names
	    	names = new String[ grid.tempPaths.size() ];
	    	// The column name is the file name with ".SSVtmp" removed.
	    	for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
	    		names[ i ] = FileNameUtils.getFileName( (String) grid.tempPaths.get( i ) ).replace( ".SSVtmp","");
	    	
	    	// read grids into memory
			grids = new Vector();
			for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
				grids.add( GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( i ) ) );
	    }
	    
		// write header information
		PrintWriter writer = null;
		// The header is written and closed first. If that fails, the method returns before any
		// binary file is created.
		try
		{
			writer = new PrintWriter( new BufferedWriter( new FileWriter(  fileName )) );
			GridFileWriter.writeGridHeaderWithNames( grid , names , typeNames , writer );
			writer.flush();
			writer.close();
		}
		catch( Exception ex ) { ex.printStackTrace(); return; }
		
		// write binary data
		String binFileName = fileName.replace( "RVMDH","RVMDB").replace( "rvmdh","rvmdb");
		// The binary name is the header name with "RVMDH" or "rvmdh" replaced, so "model.rvmdh"
		// becomes "model.rvmdb". Only these two spellings are replaced.
		try
		{
			File  bin_file = new File( binFileName );
			FileOutputStream bin_output = null;
			BufferedOutputStream bin_buffer = null;
			bin_output = new FileOutputStream( bin_file );
			bin_buffer = new BufferedOutputStream( bin_output );
			DataOutputStream writer_bin = new DataOutputStream( bin_buffer );
			
			// A read failure is only reported. The output is still flushed and closed below,
			// keeping the records already written.
			try
			{
				// read binary voxel file
				System.out.println( "ReadAndWriteData: Start reading binary voxel file " + grid.descriptor );
				BufferedInputStream buffer = null;
				InputStream input = null;
				CipherStreams cipherStreams = null;
				// Encrypted input is recognised only by ".GSI3DEncrypt" in the path, and the
				// cipher is built from MainApp.productId.
				if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) != -1 )
					cipherStreams = new CipherStreams( MainApp.productId );
				
				// With MainApp.isBidExported set, the input comes from the session archive.
				// Otherwise it is read straight from grid.descriptor on disk.
				if( MainApp.isBidExported )
				{
					// This opens the session archive and stores it in the shared
					// VoxelReader.zipFile, replacing whatever that field held. The binary data is
					// the entry named grid.descriptor.
					VoxelReader.zipFile = new ZipFile( new File( MainApp.sessionName  ) );
				    ZipEntry ze = VoxelReader.zipFile.getEntry( grid.descriptor );
					InputStream inputStream = null;
					if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) == -1 )
					{
						inputStream = VoxelReader.zipFile.getInputStream( ze );
						buffer = new BufferedInputStream( inputStream );
					}
					else
					if( cipherStreams != null )
					{
						// An encrypted entry decrypts to a zip stream. getNextEntry positions it
						// at its first entry, which is then read as the binary data.
						inputStream = (InputStream) cipherStreams.decrypt( (InputStream) VoxelReader.zipFile.getInputStream( ze ) );
						ZipInputStream zip = new ZipInputStream( inputStream );
						ze = zip.getNextEntry();
						buffer = new BufferedInputStream( zip );
					}
				}
				else
				{
					File file = new File( grid.descriptor );
					input = new FileInputStream( file );
					buffer = new BufferedInputStream( input );
				}
				// The binary file holds grid.fieldNames.size() big-endian floats per voxel, with k
				// varying fastest, then j, then i. The values array is reused for every voxel and
				// fully overwritten each time.
				DataInputStream reader_bin = new DataInputStream( buffer );
				
				float[] values = new float[ grid.fieldNames.size() ];
				
				if( progress  != null )
				{
					progress.setStringPainted( true );
					progress.setValue( 0 );
					// Calling update with the bar's own Graphics paints it at once rather than
					// waiting for a queued repaint.
					progress.update( progress.getGraphics() );
				}
				
				// read binary data
				for( int i = 0 , cell = -1 ; i < grid.countX ; i++ )
				{
					if( progress  != null )
					{
						// The bar shows the percentage of rows done before row i: with nx=50 and
						// i=25 it shows 50. It is set to 100 after the loops.
						progress.setValue( (int ) (((double)i / (double)grid.countX ) * 100.0 ) );
						progress.update( progress.getGraphics() );
					}
					for( int j = 0 ; j <grid.countY ; j++ )
					{
						for( int k = 0 ; k < grid.countZ ;k++ )
						{
							// cell starts at -1 and is incremented first, so the first voxel is 0
							// and cell equals i*ny*nz + j*nz + k. With ny=2 and nz=3, voxel
							// (1,0,2) is cell 8. Each voxels array is indexed this way and must
							// hold at least nx*ny*nz values.
							cell++;
							
							// read binary field data from file
							for( int s = 0 ; s < values.length ; s++ )
								values[ s ] = reader_bin.readFloat();
							
							// set no data value?
							float noDataValue = grid.noDataValue;
							
							// write field data
							for( int s = 0 ; s < values.length ; s++ )
								writer_bin.writeFloat( values[s]  );
							
							// write additional data to file
							if( voxels != null )
							{
								// Values of 1e32 or more are treated as no data and written as
								// grid.noDataValue. NaN also fails the comparison and is replaced
								// the same way.
								for( int s = 0 ; s < voxels.size() ; s++ )
								{
									// replace NoData values
									if( ((double []) voxels.get(s))[cell] < 1e32 )
										writer_bin.writeFloat( (float) ((double []) voxels.get(s))[ cell ]  );
									else
										writer_bin.writeFloat( noDataValue );
								}
							}
							else
							{
								for( int v = 0 ; v < grids.size() ; v++ )
								{
									if( ((float [][][]) grids.get( v ))[ i ][ j ][ k ] < 1e32 )
										writer_bin.writeFloat( ((float [][][]) grids.get( v ))[ i ][ j ][ k ] );
									else
										writer_bin.writeFloat( noDataValue );
								}
							}

						}
					}
				}
				
				if( progress  != null )
				{
					progress.setValue( 100 );
					progress.update( progress.getGraphics() );
				}
				reader_bin.close();
				buffer.close();
				
			} catch( Exception e ) {
		    	System.out.println( "unable to read file : " + grid.filePath );
			    System.out.println( e.toString() );
			    e.printStackTrace();
			}
			writer_bin.flush();
			writer_bin.close();
			bin_buffer.close();
		}
		catch( Exception ex ) { ex.printStackTrace(); }
	}
	
	/*
	 * writes to ascii file
	 */
	public static void writeAsciiGrid( VoxelGrid grid , Vector voxels , String[] columnNames , PrintWriter writer , JProgressBar progress)
	{
		// determine column types (from voxels or from existing grid files)
	    String[] typeNames = GridFileWriter.inferColumnTypes( grid , voxels );
	    
		// The layout matches writeBinaryGrid but as comma-separated text: existing field values,
		// then the extra columns, one line per voxel. The writer belongs to the caller and is not
		// closed here.
		Vector grids = null;
	    String[]  names = columnNames;
	    
	    if( voxels == null )
	    {
	    	names = new String[ grid.tempPaths.size() ];
	    	for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
	    		names[ i ] = FileNameUtils.getFileName( (String) grid.tempPaths.get( i ) ).replace( ".SSVtmp","");
	    	
	    	// read grids into memory
			grids = new Vector();
			for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
				grids.add( GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( i ) ) );
	    }
	    
		// write header information
		GridFileWriter.writeGridHeaderWithNames( grid , names , typeNames , writer );
		
	    // write data
		try
		{
			// read binary voxel file
			System.out.println( "ReadAndWriteData: Start reading binary voxel file " + grid.descriptor );
			BufferedInputStream buffer = null;
			InputStream bin_input = null;
			CipherStreams cipherStreams = null;
			if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) != -1 )
				cipherStreams = new CipherStreams( MainApp.productId );
			
			if( MainApp.isBidExported )
			{
				VoxelReader.zipFile = new ZipFile( new File( MainApp.sessionName  ) );
			    ZipEntry ze = VoxelReader.zipFile.getEntry( grid.descriptor );
				InputStream inputStream = null;
				if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) == -1 )
				{
					inputStream = VoxelReader.zipFile.getInputStream( ze );
					buffer = new BufferedInputStream( inputStream );
				}
				else
				if( cipherStreams != null )
				{
					inputStream = (InputStream) cipherStreams.decrypt( (InputStream) VoxelReader.zipFile.getInputStream( ze ) );
					ZipInputStream zip = new ZipInputStream( inputStream );
					ze = zip.getNextEntry();
					buffer = new BufferedInputStream( zip );
				}
			}
			else
			{
				File file = new File( grid.descriptor );
				bin_input = new FileInputStream( file );
				buffer = new BufferedInputStream( bin_input );
			}
			DataInputStream reader_bin = new DataInputStream( buffer );
			
			// read binary data
			float[] values = new float[ grid.fieldNames.size() ];
			for( int i = 0 , cell = -1 ; i < grid.countX ; i++ )
			{
				// update procdess visulization
				if( progress  != null )
				{
					progress.setValue( (int ) (((double)i / (double)grid.countX ) * 100.0 ) );
					progress.update( progress.getGraphics() );
				}
				for( int j = 0 ; j <grid.countY ; j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						// The cell index follows the same i, j, k order as in writeBinaryGrid.
						cell++;
						
						// read binary field data
						for( int s = 0 ; s < values.length ; s++ )
							values[ s ] = reader_bin.readFloat();
						
						// set no data value?
						String noDataText = grid.noDataText;
						
						// write field data
						for( int s = 0 ; s < values.length ; s++ )
							writer.print( Float.toString( values[ s ] )  + "," );

						// write additional data to file
						if( voxels != null )
						{
							// Field values were printed each with a trailing comma, so the extra
							// columns continue the line. The last extra column has no comma.
							// Columns typed "int" print the truncated integer, and others print
							// Float.toString. Values of 1e32 or more print grid.noDataText.
							for( int s = 0 ; s < voxels.size() ; s++ )
							{
								// replace NoData values
								if( s == voxels.size() - 1 )
								{
									if( ((double []) voxels.get(s) )[ cell ]  < 1e32 )
										if( typeNames[s].compareTo( "int" ) == 0 )
											writer.print( Integer.toString( (int) ((double []) voxels.get(s) )[ cell ]  ) );
										else
											writer.print( Float.toString( (float) ((double []) voxels.get(s) )[ cell ]  ) );
									else
										writer.print( noDataText  );
								}
								else
								{
									// replace NoData values
									if( ((double []) voxels.get(s))[cell] < 1e32 )
									{
										if( typeNames[s].compareTo( "int" ) == 0 )
											writer.print( Integer.toString( (int) ((double []) voxels.get(s) )[ cell ]  )  + "," );
										else
											writer.print( Float.toString( (float) ((double []) voxels.get(s) )[ cell ]  )  + "," );
									}
									else
										writer.print( noDataText  + "," );
								}
							}
						}
						else
						{
							// The grid-file columns follow the same comma, type and no-data rules
							// as the voxel columns.
							for( int v = 0 ; v < grids.size() ; v++ )
							{
								if( v == grids.size() - 1 )
								{
									// check for  no data values
									if( ((float [][][]) grids.get( v ))[ i ][ j ][ k ] < 1e32 )
										if( typeNames[v].compareTo( "int" ) == 0 )
											writer.print( Integer.toString( (int) ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) );
										else
											writer.print(  Float.toString( ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) );
									else
										writer.print( noDataText  );
								}
								else
								{
									// check for  no data values
									if( ((float [][][]) grids.get( v ))[ i ][ j ][ k ] < 1e32 )
										if( typeNames[v].compareTo( "int" ) == 0 )
											writer.print( Integer.toString( (int) ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) + ","  );
										else
											writer.print( Float.toString( ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) + ","  );
									else
										writer.print( noDataText + ","  );
								}
							}
						}
						
						// write new line character
						writer.println();
					}
				}
			}
			
			if( progress  != null )
			{
				progress.setValue( 100 );
				progress.update( progress.getGraphics() );
			}
			
			buffer.close();
			reader_bin.close();
		 } catch( Exception e ) {
        		System.out.println( "unable to read file : " + grid.descriptor );
			    System.out.println( e.toString() );
			    e.printStackTrace();

		}
	}
	
	/*
	* converts to binary file (*.rvmdb) from ASCII grid file (*.rvmdh)
	*/
	public static void convertAsciiToBinaryGrid( VoxelGrid grid , Vector voxels , String[] columnNames , String fileName  , JProgressBar progress)
	{
	    // determine column types (from voxels or from existing grid files)
	    String[] typeNames = GridFileWriter.inferColumnTypes( grid , voxels );
	    
		// Field values come from the data lines of the ASCII file instead of the binary file. Each
		// line must start with the field columns, one line per voxel in i, j, k order with k
		// fastest.
		Vector grids = null;
		String[]  names = columnNames;
		// in case we just extract the 3D values we have to store the file names as header names
		if( voxels == null )
	    {
			// determine header names
	    	names = new String[ grid.tempPaths.size() ];
	    	for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
	    		names[ i ] = FileNameUtils.getFileName( (String) grid.tempPaths.get( i ) ).replace( ".SSVtmp","");
	    	
	    	// read grids into memory
			grids = new Vector();
			for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
				grids.add( GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( i ) ) );
	    }
	    
		// write header information
		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter( new BufferedWriter( new FileWriter(  fileName )) );
			GridFileWriter.writeGridHeaderWithNames( grid , names , typeNames , writer );
			writer.flush();
			writer.close();
		}
		catch( Exception ex ) { ex.printStackTrace(); return; }
		
		// write binary data
		String binFileName = fileName.replace( "RVMDH","RVMDB").replace( "rvmdh","rvmdb");
		try
		{
			File  bin_file = new File( binFileName );
			FileOutputStream bin_output = null;
			BufferedOutputStream bin_buffer = null;
			bin_output = new FileOutputStream( bin_file );
			bin_buffer = new BufferedOutputStream( bin_output );
			DataOutputStream writer_bin = new DataOutputStream( bin_buffer );
			
			try
			{
					// open ASCII grid file
					LineNumberReader reader = null;
					ZipFile zip = null;
					// With grid.zipPath set, the ASCII file is the zip entry named grid.filePath.
					if( grid.zipPath != null )
					{
						zip = new ZipFile(  new File( grid.zipPath ) );
						InputStream input = zip.getInputStream( zip.getEntry( grid.filePath ) );
						reader = new LineNumberReader( new InputStreamReader( input ) );
					}
					else
						reader = new LineNumberReader( new FileReader(  grid.filePath )  );
					// grid.headerLines lines are skipped before the first data line.
					String line = null;
					
					// skip header information
					for( int i = 0 ; i < grid.headerLines ; i++ )
						line = reader.readLine();
					
					// update process vualisiation
					if( progress != null )
					{
						progress.setStringPainted( true );
						progress.setValue( 0 );
						progress.update( progress.getGraphics() );
					}
					
					// read ASCII data
					int cell = -1;
					for( int i = 0; i < grid.countX ;  i++ )
					{
						// update progress visualization
						if( progress != null )
						{
							progress.setValue( (int) ((double)i /( (double)grid.countX ) * 100.0 ) );
							progress.update(  progress.getGraphics() );
						}
						for( int j = 0 ; j < grid.countY ;j++ )
						{
							for( int k = 0 ; k < grid.countZ ;k++ )
							{
								// Each line is split on commas, and column s is written as field
								// s. Text that Float.parseFloat rejects throws and ends the
								// conversion through the catch below.
								cell++;
								// read line from ASCII file
								if(  reader.ready() )
									line = reader.readLine();
								else
								{
									// When no line is available, the output and input are closed and
									// the method returns here, skipping the remaining voxels.
									System.out.println( "to less data in file " );
									writer_bin.flush();
									writer_bin.close();
									reader.close();
									if( zip != null ) zip.close();
									return;
								}
								// scan line
								TabData.parse( line , "," );

								// set no data value?
								float noDataValue =  grid.noDataValue;
								
								// read field data from ASCII, store in binary file
						         for( int s = 0 ; s < grid.fieldNames.size() ; s++ )
						                writer_bin.writeFloat( Float.parseFloat( TabData.getTrimmed( s ) ) );
						         
						         // copy associated grid files
						         if( voxels != null )
						         {
						        	 for( int v = 0 ; v < voxels.size() ; v++ )
						             {
						                 if( ((double []) voxels.get(v))[cell] < 1e32 )
						                	 writer_bin.writeFloat( (float) ((double []) voxels.get(v))[ cell ] );
						                 else
						                	 writer_bin.writeFloat( noDataValue );
						             }
						         }
						         else
						         {
						        	 for( int s = 0 ; s < grids.size() ; s++ )
						             {
						                 if( ((float [][][]) grids.get( s ))[ i ][ j ][ k ] < 1e32 )
						                	 writer_bin.writeFloat( ((float [][][]) grids.get( s ))[ i ][ j ][ k ]  );
						                 else
						                	 writer_bin.writeFloat( noDataValue );
						             }
						         }
							}
						}
					}
					if( progress != null )
					{
						progress.setValue( 100 );
						progress.update( progress.getGraphics() );
					}
					reader.close();
					if( zip != null ) zip.close();
		    } catch( Exception e ) {
		    	System.out.println( "unable to read file : " + grid.filePath );
			    System.out.println( e.toString() );
			    e.printStackTrace();

		    }
			writer_bin.flush();
			writer_bin.close();
			bin_buffer.close();
		}
		catch( Exception ex ) { ex.printStackTrace(); }
	}
	
	/*
	* copies and extends existing ascii grid file (*.rvmdh)
	*/
	public static void copyAsciiGrid( VoxelGrid grid , Vector voxels , String[] columnNames , PrintWriter writer , JProgressBar progress)
	{
	    // determine column types (from voxels or from existing grid files)
	    String[] typeNames = GridFileWriter.inferColumnTypes( grid , voxels );
	    
		// Each data line is copied verbatim and the extra columns are appended after a comma, so
		// the original field text and formatting are kept.
		Vector grids = null;
	    String[]  names = columnNames;
	    
	    if( voxels == null )
	    {
	    	names = new String[ grid.tempPaths.size() ];
	    	for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
	    		names[ i ] = FileNameUtils.getFileName( (String) grid.tempPaths.get( i ) ).replace( ".SSVtmp","");
	    	
	    	// read grids into memory
			grids = new Vector();
			for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
				grids.add( GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( i ) ) );
	    }
	    
		// write header information
		GridFileWriter.writeGridHeaderWithNames( grid , names , typeNames , writer );
		
		// copy ascii data and extend with additional columns
		try
		{
			LineNumberReader reader = null;
			ZipFile zip = null;
			if( grid.zipPath != null )
			{
				zip = new ZipFile(  new File( grid.zipPath ) );
				InputStream input = zip.getInputStream( zip.getEntry( grid.filePath ) );
				reader = new LineNumberReader( new InputStreamReader( input ) );
			}
			else
				reader = new LineNumberReader( new FileReader(  grid.filePath )  );
			String line = null;
			
			// skip header information
			for( int i = 0 ; i < grid.headerLines ; i++ )
				line = reader.readLine();

			// read ASCII data
			int cell = -1;
			for( int i = 0; i < grid.countX ;  i++ )
			{
				// update progress visualization
				if( progress != null )
				{
					progress.setValue( (int) ((double)i /( (double)grid.countX ) * 100.0 ) );
					progress.update(  progress.getGraphics() );
				}
				for( int j = 0 ; j < grid.countY ;j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						cell++;
						
						// read line from ASCII file
						if(  reader.ready() )
							line = reader.readLine();
						else
						{
							// When no line is available, the method returns here and the remaining
							// voxels get no line.
							System.out.println( "to less data in file " );
							reader.close();
							if( zip != null ) zip.close();
							return;
						}
						
						// scan line
						TabData.parse( line , "," );

						// set no data value?
						String noDataText = grid.noDataText;
						
						// read field data from ASCII, store in ascii file
						writer.print( line + "," );
						
						// copy associated grid files
						if( voxels != null )
						 {
							for( int v = 0 ; v < voxels.size() ; v++ )
							{
					             // replace nodata values
					             if( v == voxels.size() - 1 )
					             {
					            	 if( ((double []) voxels.get(v) )[ cell ]  < 1e32 )
					            		 if( typeNames[v].compareTo( "int" ) == 0 )
					            			 writer.print( Integer.toString( (int) ((double []) voxels.get(v) )[ cell ]  ) );
										else
											writer.print( Float.toString( (float) ((double []) voxels.get(v) )[ cell ]  ) );
					            	 else
					            		 writer.print( noDataText  );
					             }
					             else
					             {
					            	 if( ((double []) voxels.get(v))[cell] < 1e32 )
				            		 {
					            		 if( typeNames[v].compareTo( "int" ) == 0 )
					            			 writer.print( Integer.toString( (int) ((double []) voxels.get(v) )[ cell ] ) + "," );
					            		 else
					            			 writer.print( Float.toString( (float) ((double []) voxels.get(v) )[ cell ] ) + "," );
				            		 }
					            	 else
					            		 writer.print( noDataText + "," );
					             }
							 }
						}
						else
						{
							for( int v = 0 ; v < grids.size() ; v++ )
							{
					             // replace nodata values
					             if( v == grids.size() - 1 )
					             {
					            	 if( ((float [][][]) grids.get( v ))[ i ][ j ][ k ] < 1e32 )
					            		 if( typeNames[v].compareTo( "int" ) == 0 )
					            			 writer.print( Integer.toString( (int) ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) );
										else
											writer.print(  Float.toString( ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) );
					            	 else
					            		 writer.print( noDataText  );
					             }
					             else
					             {
					            	 if( ((float [][][]) grids.get( v ))[ i ][ j ][ k ] < 1e32 )
					            		 if( typeNames[v].compareTo( "int" ) == 0 )
					            			 writer.print( Integer.toString( (int) ((float [][][]) grids.get( v ))[ i ][ j ][ k ] ) + "," );
					            		 else
					            			 writer.print( Float.toString( ((float [][][]) grids.get( v ))[ i ][ j ][ k ]  ) + "," );
					            	 else
					            		 writer.print( noDataText + "," );
					             }
							}
						}
						
						// write new line character
						writer.println();
					}
				}
			}
			
			if( progress != null )
			{
				progress.setValue( 100 );
				progress.update( progress.getGraphics() );
			}
			reader.close();
			
			if( zip != null ) zip.close();
		} catch( Exception e ) {
    		System.out.println( "unable to read file : " + grid.filePath );
		    System.out.println( e.toString() );
		    e.printStackTrace();

	    }
	}
	
	
	/*
	* writes only flagged voxels as binary file (*.rvmdb)
	*/
	public static void writeMaskedBinaryGrid( VoxelGrid grid , String fileName , byte[][][] mask , Vector indices , JProgressBar progress)
	{
		// write binary data
		try
		{
			// One float is written per entry of indices for each voxel, in indices order. Each
			// entry is an Integer index into the voxel's field values. No header is written.
			File  bin_file = new File( fileName );
			FileOutputStream bin_output = null;
			BufferedOutputStream bin_buffer = null;
			bin_output = new FileOutputStream( bin_file );
			bin_buffer = new BufferedOutputStream( bin_output );
			DataOutputStream writer_bin = new DataOutputStream( bin_buffer );
			
			try
			{
				// read binary voxel file
				System.out.println( "ReadAndWriteData: Start reading binary voxel file " + grid.descriptor );
				BufferedInputStream buffer = null;
				InputStream input = null;
				CipherStreams cipherStreams = null;
				if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) != -1 )
					cipherStreams = new CipherStreams( MainApp.productId );

				if( MainApp.isBidExported )
				{
					VoxelReader.zipFile = new ZipFile( new File( MainApp.sessionName  ) );
				    ZipEntry ze = VoxelReader.zipFile.getEntry( grid.descriptor );
					InputStream inputStream = null;
					if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) == -1 )
					{
						inputStream = VoxelReader.zipFile.getInputStream( ze );
						buffer = new BufferedInputStream( inputStream );
					}
					else
					if( cipherStreams != null )
					{
						inputStream = (InputStream) cipherStreams.decrypt( (InputStream) VoxelReader.zipFile.getInputStream( ze ) );
						ZipInputStream zip = new ZipInputStream( inputStream );
						ze = zip.getNextEntry();
						buffer = new BufferedInputStream( zip );
					}
				}
				else
				{
					File file = new File( grid.descriptor );
					input = new FileInputStream( file );
					buffer = new BufferedInputStream( input );
				}
				DataInputStream reader_bin = new DataInputStream( buffer );
				
				float[] values = new float[ grid.fieldNames.size() ];
				
				// update process visualization
				if( progress  != null )
				{
					progress.setStringPainted( true );
					progress.setValue( 0 );
					progress.update( progress.getGraphics() );
				}
				
				// read binary data
				for( int i = 0 ; i < grid.countX ; i++ )
				{
					// update process visualization
					if( progress  != null )
					{
						progress.setValue( (int ) (((double)i / (double)grid.countX ) * 100.0 ) );
						progress.update( progress.getGraphics() );
					}
					for( int j = 0 ; j <grid.countY ; j++ )
					{
						for( int k = 0 ; k < grid.countZ ;k++ )
						{
							// read binary field data from file
							for( int s = 0 ; s < values.length ; s++ )
								values[ s ] = reader_bin.readFloat();
							
							// set no data value?
							float noDataValue = grid.noDataValue;
							
							// check voxel status
							boolean isSelectedVoxel = true;
							// A null mask selects every voxel. Otherwise a mask byte of 0
							// deselects a voxel and any other value selects it. Deselected voxels
							// still get a full record of noDataValue, so every voxel keeps its
							// position in the file.
							if( mask  != null )
								if( mask[ i ][ j ][ k ] == 0 )
									isSelectedVoxel =  false;
							
							// for each selected attribute
							for( int s = 0 ; s < indices.size() ; s++ )
							{
								// get values
								float value = noDataValue;
								if( isSelectedVoxel )
									value = values[  ((Integer) indices.get( s )).intValue() ];
								
								// write value to file
								writer_bin.writeFloat( value  );
							}
						}
					}
				}
				
				// update process visualization
				if( progress  != null )
				{
					progress.setValue( 100 );
					progress.update( progress.getGraphics() );
				}
				
				reader_bin.close();
				buffer.close();
				
			} catch( Exception e ) {
		    	System.out.println( "unable to read file : " + grid.filePath );
			    System.out.println( e.toString() );
			    e.printStackTrace();
			}
			writer_bin.flush();
			writer_bin.close();
			bin_buffer.close();
		}
		catch( Exception ex ) { ex.printStackTrace(); }
	}
	
	/*
	 * writes only flagged voxels of the ascii grid to ascii file
	 */
	public static void writeMaskedAsciiGrid( VoxelGrid grid , byte[][][] mask , Vector indices  , PrintWriter writer , JProgressBar progress)
	{
	    // write data
		try
		{
			// The indexed columns of each ASCII data line are printed trimmed and comma-separated.
			// Deselected voxels print grid.noDataText for each column, so every voxel still gets a
			// line of the same width.
			LineNumberReader reader = null;
			if( grid.zipPath != null )
			{
				ZipFile zip = new ZipFile(  new File( grid.zipPath ) );
				InputStream input = zip.getInputStream( zip.getEntry( grid.filePath ) );
				reader = new LineNumberReader( new InputStreamReader( input ) );
			}
			else
				reader = new LineNumberReader( new FileReader(  grid.filePath )  );
			String line = null;
			
			// skip header information
			for( int i = 0 ; i < grid.headerLines ; i++ )
				line = reader.readLine();
			
			// read ASCII data
			for( int i = 0; i < grid.countX ;  i++ )
			{
				// update progress visualization
				if( progress != null )
				{
					progress.setValue( (int) ((double)i /( (double)grid.countX ) * 100.0 ) );
					progress.update(  progress.getGraphics() );
				}
				for( int j = 0 ; j < grid.countY ;j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						// read line from ASCII file
						if(  reader.ready() )
							line = reader.readLine();
						else
						{
							// When no line is available, the method returns here, leaving the
							// remaining voxels without a line.
							System.out.println( "to less data in file " );
							reader.close();
							return;
						}
						// scan line
						TabData.parse( line , "," );

						// set no data value?
						String noDataText = grid.noDataText;
						
						// check voxel status
						boolean isSelectedVoxel = true;
						// The mask rule matches writeMaskedBinaryGrid: null selects all, and 0
						// deselects.
						if( mask  != null )
							if( mask[ i ][ j ][ k ] == 0 )
								isSelectedVoxel =  false;

				        // read field data from ASCII, store in ascii file
				        for( int s = 0 ; s <  indices.size() ;  s++ )
				        {
				        	if( isSelectedVoxel )
				        	{
				        		// write selected value to file
				        		if( s == indices.size() - 1  )
				        			writer.print( TabData.getTrimmed( ((Integer) indices.get( s )).intValue() ) );
				        		else
				        			writer.print( TabData.getTrimmed( ((Integer) indices.get( s )).intValue() ) + "," );
				        	}
				        	else
				        	{
				        		// write noDataText to file
			        			if( s == indices.size() - 1  )
			        				writer.print(  noDataText   );
			        			else
			        				writer.print(  noDataText + "," );
				        	}
				        }
				        // write new line to file
				        writer.println();
					}
				}
			}
			
			if( progress != null )
			{
				progress.setValue( 100 );
				progress.update( progress.getGraphics() );
			}
			reader.close();
		} catch( Exception e ) {
	    	System.out.println( "unable to read file : " + grid.filePath );
		    System.out.println( e.toString() );
		    e.printStackTrace();
		}
	}
	
	/*
	* converts only flagged voxels to binary file (*.rvmdb) from ASCII grid file (*.rvmdh)
	*/
	public static void convertMaskedAsciiToBinary( VoxelGrid grid  , String fileName  , byte[][][] mask , Vector indices  , JProgressBar progress)
	{
		// write binary data
		try
		{
			// Each voxel gets one float per entry of indices, taken from the ASCII line's column
			// at that index.
			File  bin_file = new File( fileName );
			FileOutputStream bin_output = null;
			BufferedOutputStream bin_buffer = null;
			bin_output = new FileOutputStream( bin_file );
			bin_buffer = new BufferedOutputStream( bin_output );
			DataOutputStream writer_bin = new DataOutputStream( bin_buffer );
			
			try
			{
					// open ASCII grid file
					LineNumberReader reader = null;
					if( grid.zipPath != null )
					{
						ZipFile zip = new ZipFile(  new File( grid.zipPath ) );
						InputStream input = zip.getInputStream( zip.getEntry( grid.filePath ) );
						reader = new LineNumberReader( new InputStreamReader( input ) );
					}
					else
						reader = new LineNumberReader( new FileReader(  grid.filePath )  );
					String line = null;
					
					// skip header information
					for( int i = 0 ; i < grid.headerLines ; i++ )
						line = reader.readLine();
					
					// update process visualization
					if( progress != null )
					{
						progress.setStringPainted( true );
						progress.setValue( 0 );
						progress.update( progress.getGraphics() );
					}
					
					// read ASCII data
					for( int i = 0; i < grid.countX ;  i++ )
					{
						// update process visualization
						if( progress != null )
						{
							progress.setValue( (int) ((double)i /( (double)grid.countX ) * 100.0 ) );
							progress.update(  progress.getGraphics() );
						}
						for( int j = 0 ; j < grid.countY ;j++ )
						{
							for( int k = 0 ; k < grid.countZ ;k++ )
							{
								// read line from ASCII file
								if(  reader.ready() )
									line = reader.readLine();
								else
								{
									// When no line is available, the output is closed and the method
									// returns here, skipping the remaining voxels.
									System.out.println( "to less data in file " );
									writer_bin.flush();
									writer_bin.close();
									return;
								}
								// scan line
								TabData.parse( line , "," );

								// set no data value?
								float noDataValue =  grid.noDataValue;
								
								// check voxel status
								boolean isSelectedVoxel = true;
								if( mask  != null )
									if( mask[ i ][ j ][ k ] == 0 )
										isSelectedVoxel =  false;

						        // read field data from ASCII, store in binary file
						         for( int s = 0 ; s <  indices.size() ; s++ )
						         {
						        	 float value = noDataValue;
						        	 if( isSelectedVoxel )
						        	 {
						        		 String valueText = TabData.getTrimmed( ((Integer)indices.get( s )).intValue() );
						        		 // Text that is not a number leaves value at noDataValue
						        		 // instead of ending the conversion.
						        		 try { value = Float.parseFloat( valueText ); } catch( java.lang.NumberFormatException ex ) {}
						        	 }
				                	 writer_bin.writeFloat( value );
						         }
							}
						}
					}
					if( progress != null )
					{
						progress.setValue( 100 );
						progress.update( progress.getGraphics() );
					}
					reader.close();
		    } catch( Exception e ) {
		    	System.out.println( "unable to read file : " + grid.filePath );
			    System.out.println( e.toString() );
			    e.printStackTrace();

		    }
			writer_bin.flush();
			writer_bin.close();
			bin_buffer.close();
		}
		catch( Exception ex ) { ex.printStackTrace(); }
	}
	
	/*
	 * writes only flagged voxels of the binary grid to ascii file
	 */
	public static void writeMaskedAsciiFromBinary( VoxelGrid grid , byte[][][] mask , Vector indices  , PrintWriter writer , JProgressBar progress)
	{
	    // write data
		try
		{
			// read binary voxel file
			System.out.println( "ReadAndWriteData: Start reading binary voxel file " + grid.descriptor );
			// Each voxel's full binary record is read, even when it is deselected, so the stream
			// stays aligned with the next voxel.
			BufferedInputStream buffer = null;
			InputStream input = null;
			CipherStreams cipherStreams = null;
			if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) != -1 )
				cipherStreams = new CipherStreams( MainApp.productId );
			
			if( MainApp.isBidExported )
			{
				VoxelReader.zipFile = new ZipFile( new File( MainApp.sessionName  ) );
			    ZipEntry ze = VoxelReader.zipFile.getEntry( grid.descriptor );
				InputStream inputStream = null;
				if( grid.descriptor.indexOf( ".GSI3DEncrypt" ) == -1 )
				{
					inputStream = VoxelReader.zipFile.getInputStream( ze );
					buffer = new BufferedInputStream( inputStream );
				}
				else
				if( cipherStreams != null )
				{
					inputStream = (InputStream) cipherStreams.decrypt( (InputStream) VoxelReader.zipFile.getInputStream( ze ) );
					ZipInputStream zip = new ZipInputStream( inputStream );
					ze = zip.getNextEntry();
					buffer = new BufferedInputStream( zip );
				}
			}
			else
			{
				File file = new File( grid.descriptor );
				input = new FileInputStream( file );
				buffer = new BufferedInputStream( input );
			}
			DataInputStream reader_bin = new DataInputStream( buffer );
			
			float[] values = new float[ grid.fieldNames.size() ];
			
			// read binary data
			for( int i = 0 ; i < grid.countX ; i++ )
			{
				// update process visulization
				if( progress  != null )
				{
					progress.setValue( (int ) (((double)i / (double)grid.countX ) * 100.0 ) );
					progress.update( progress.getGraphics() );
				}
				for( int j = 0 ; j <grid.countY ; j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						// read binary field data
						for( int s = 0 ; s < values.length ; s++ )
							values[ s ] = reader_bin.readFloat();
						
						// set no data value?
						String noDataText = grid.noDataText;
						
						// check voxel status
						boolean isSelectedVoxel = true;
						if( mask  != null )
							if( mask[ i ][ j ][ k ] == 0 )
								isSelectedVoxel =  false;

				        // write selected field data to ascii file
				        for( int s = 0 ; s <  indices.size() ;  s++ )
				        {
				        	// Selected values are printed with PrintWriter.print(float), which
				        	// gives the same text as Float.toString.
				        	if( isSelectedVoxel )
				        	{
				        		// write selected value to file
				        		if( s == indices.size() - 1  )
				        			writer.print(  values[ ((Integer)indices.get( s )).intValue() ]   );
				        		else
				        			writer.print(  values[ ((Integer)indices.get( s )).intValue() ]  + "," );
				        	}
				        	else
				        	{
				        		// write noDataText to file
			        			if( s == indices.size() - 1  )
			        				writer.print(  noDataText   );
			        			else
			        				writer.print(  noDataText + "," );
				        	}
				        }
				        // write new line to file
				        writer.println();
					}
				}
			}
			
			if( progress  != null )
			{
				progress.setValue( 100 );
				progress.update( progress.getGraphics() );
			}
			
			buffer.close();
			reader_bin.close();
		 } catch( Exception e ) {
        		System.out.println( "unable to read file : " + grid.descriptor );
			    System.out.println( e.toString() );
			    e.printStackTrace();

		}
	}
	
	/*
	 * reads 3D voxel grid from file containing floating point values
	 */
	public static float[][][] readGrid3D( VoxelGrid grid , String file_name )
	{
		// read binary grid data
		float[][][] grid3D = new float[ grid.countX ][ grid.countY ][ grid.countZ ];
		// nx*ny*nz big-endian floats are read in i, j, k order with k fastest, matching
		// writeGrid3D. If the file is missing or short, the error is printed and the array is
		// still returned, with unread cells left at 0.
		FileInputStream bin = null;
		try
		{
			File  bin_file = new File( file_name );
			BufferedInputStream buffer = null;
			bin = new FileInputStream( bin_file );
			buffer = new BufferedInputStream( bin );
			DataInputStream reader_bin = new DataInputStream( buffer );
			
			// read all values
			for( int i = 0 ; i < grid.countX ; i++ )
			{
				for( int j = 0 ; j <grid.countY ; j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						// read binary values from bin
						grid3D[i][j][k] = reader_bin.readFloat();
					}
				}
			}
			reader_bin.close();
			buffer.close();
		}
		catch (Exception e) {
			// report error
		    e.printStackTrace();
			try { if( bin != null ) bin.close(); } catch( Exception ex ) {}
		}
	    return grid3D;
	}
	
	/*
	 * reads 1D float array from file containing floating point values
	 */
	public static float[] readFloatArray( String file_name , int nval )
	{
		// read binary grid data
		float[] grid3D = new float[ nval ];
		// nval big-endian floats are read. If the file is missing or short, the array is returned
		// with unread entries left at 0.
		try
		{
			File  bin_file = new File( file_name );
			FileInputStream bin = null;
			BufferedInputStream buffer = null;
			bin = new FileInputStream( bin_file );
			buffer = new BufferedInputStream( bin );
			DataInputStream reader_bin = new DataInputStream( buffer );
			
			// read all values
			for( int i = 0 ; i < nval ; i++ )
			{
				// read binary values from bin
				grid3D[i] = reader_bin.readFloat();
			}
			reader_bin.close();
			buffer.close();
		}
		catch (Exception e) {
			// report error
		    e.printStackTrace();
		}
	    return grid3D;
	}
	
	/*
	 * writes 3D voxel grid to file containing floating point values
	 */
	public static void writeGrid3D(  VoxelGrid grid , String file_name , float[][][] grid3D )
	{
		// create binary file columns
		try
		{
			// write binary grid to file
			File  bin_file = new File( file_name );
			// Values are written in the same order readGrid3D reads, so a file written here reads
			// back into the same cells. grid3D must be at least nx by ny by nz.
			FileOutputStream bin = null;
			BufferedOutputStream buffer = null;
			bin = new FileOutputStream( bin_file );
			buffer = new BufferedOutputStream( bin );
			DataOutputStream writer_bin = new DataOutputStream( buffer );
			
			// write bonary data
			for( int i = 0 ; i < grid.countX ; i++ )
			{
				for( int j = 0 ; j <grid.countY ; j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						writer_bin.writeFloat( grid3D[i][j][k]  );
					}
				}
			}
			writer_bin.flush();
			writer_bin.close();
			buffer.close();
		}
		catch (Exception e) {  e.printStackTrace();}

	}
	
	/*
	 * writes 1D float array to file containing floating point values
	 */
	public static void writeFloatArray(  String file_name , float[] values )
	{
		// create binary file columns
		try
		{
			// write binary grid to file
			File  bin_file = new File( file_name );
			// Each value is written as a 4-byte big-endian float, so the file is 4*values.length
			// bytes long and readFloatArray reads it back.
			FileOutputStream bin = null;
			BufferedOutputStream buffer = null;
			bin = new FileOutputStream( bin_file );
			buffer = new BufferedOutputStream( bin );
			DataOutputStream writer_bin = new DataOutputStream( buffer );
			
			// write bonary data
			for( int i = 0 ; i < values.length ; i++ )
				writer_bin.writeFloat( values[i]  );

			writer_bin.flush();
			writer_bin.close();
			buffer.close();
		}
		catch (Exception e) {  e.printStackTrace();}

	}
	
	
	/*
	 * writes grid to ASCII file
	 */
	public static void writeAsciiGridFile( VoxelGrid grid , String fileName )
	{
		// determine column type
	    String[] typeNames = GridFileWriter.inferColumnTypes( grid , (Vector) null );
	    
	    // determine header names
	    String[] columnNames = new String[ grid.tempPaths.size() ];
		// The header comes from writeGridHeader with only the grid-file columns. The data lines
		// contain one value per file and no existing field values.
		for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
			columnNames[ i ] = FileNameUtils.getFileName( (String) grid.tempPaths.get( i ) ).replace( ".SSVtmp","");

		// read grids into memory
		Vector grids = new Vector();
		// inferColumnTypes has already read each file once. They are read again here to keep the
		// values.
		for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
			grids.add( GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( i ) ) );

		// create ascii file
		try
		{
			// open ascii file
			PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter(  fileName ) ) );

			// write header information
			GridFileWriter.writeGridHeader( grid , columnNames , typeNames , writer );

			// write ASCII data
			for( int i = 0 ; i < grid.countX ; i++ )
			{
				for( int j = 0 ; j <grid.countY ; j++ )
				{
					for( int k = 0 ; k < grid.countZ ;k++ )
					{
						 for( int s = 0 ; s < grids.size() ; s++ )
			             {
							 // The last value ends the line with println, and the others are
							 // followed by a comma. Values of 1e32 or more print grid.noDataText.
							 if( s == grids.size() - 1 )
							 {
				                 if( ((float [][][]) grids.get( s ))[ i ][ j ][ k ] < 1e32 )
				                	 writer.println( Float.toString( ((float [][][]) grids.get( s ))[ i ][ j ][ k ]  ) );
				                 else
				                	 writer.println( grid.noDataText );
							 }
							 else
							 {
				                 if( ((float [][][]) grids.get( s ))[ i ][ j ][ k ] < 1e32 )
				                	 writer.print(  Float.toString( ((float [][][]) grids.get( s ))[ i ][ j ][ k ] ) + "," );
				                 else
				                	 writer.print( grid.noDataText + "," );
							 }
			             }
					}
				}
			}
			writer.flush();
			writer.close();
		}catch( Exception ex ) { ex.printStackTrace(); }
	}
	
	/*
	 * writes grid to ASCII and binary file
	 */
	public static void writeGridFiles( VoxelGrid grid , String fileName )
	{
		// determine column type
	    String[] typeNames = GridFileWriter.inferColumnTypes( grid , (Vector) null );
	    
	    // determine header names
	    String[] columnNames = new String[ grid.tempPaths.size() ];
		// The header goes to fileName and the data to the derived binary name. The binary file
		// holds one float per grid file per voxel, with no field values.
		for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
			columnNames[ i ] = FileNameUtils.getFileName( (String) grid.tempPaths.get( i ) ).replace( ".SSVtmp","");

		// read grids into memory
		Vector grids = new Vector();
		for( int i = 0 ; i < grid.tempPaths.size() ; i++ )
			grids.add( GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( i ) ) );

		// open ascii file
		String ascFileName = fileName;
		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter( new BufferedWriter( new FileWriter(  ascFileName )) );
			
			// write header information
			GridFileWriter.writeGridHeader( grid , columnNames , typeNames , writer );
			writer.flush();
			writer.close();
			
			// write binary data
			String binFileName = fileName.replace( "RVMDH","RVMDB").replace( "rvmdh","rvmdb");
			// The binary file is only written after the header file has been closed without error.
			try
			{
				// write binary grid to file
				File  bin_file = new File( binFileName );
				FileOutputStream bin = null;
				BufferedOutputStream buffer = null;
				bin = new FileOutputStream( bin_file );
				buffer = new BufferedOutputStream( bin );
				DataOutputStream writer_bin = new DataOutputStream( buffer );
				
				// write bonary data
				for( int i = 0 ; i < grid.countX ; i++ )
				{
					for( int j = 0 ; j <grid.countY ; j++ )
					{
						for( int k = 0 ; k < grid.countZ ;k++ )
						{
				             for( int s = 0 ; s < grids.size() ; s++ )
				             {
				                 // Values of 1e32 or more are written as grid.noDataValue.
				                 if( ((float [][][]) grids.get( s ))[ i ][ j ][ k ] < 1e32 )
				                	 writer_bin.writeFloat( ((float [][][]) grids.get( s ))[ i ][ j ][ k ]  );
				                 else
				                	 writer_bin.writeFloat( grid.noDataValue );
				             }
						}
					}
				}
				writer_bin.flush();
				writer_bin.close();
				buffer.close();
			}
			catch (Exception e) {  e.printStackTrace();}
		}
		catch( Exception ex ) { ex.printStackTrace(); }
	}

	/*
	* infers column type from voxels or from existing Voxel files
	*/
	private static String[] inferColumnTypes( VoxelGrid grid , Vector voxels )
	{
	    // determine column types (from voxels or from existing grid files)
	    String[] typeNames = null;
	    // A column is "int" unless some value differs from its integer truncation by more than
	    // 1e-6. For example, 3.0 keeps it int and 2.5 makes it float. A value of 1e32 or more
	    // counts as fractional because the int cast stops at 2147483647, so a no-data marker that
	    // large makes the column "float". NaN casts to 0 and the difference is NaN, which never
	    // exceeds the limit. An empty voxel array yields "int".
	    if( voxels == null )
	    {
	    	// determine data column type, integer or float
		    typeNames = new String[ grid.tempPaths.size() ];
		    // check each column type by checking all cell values
		    for( int c = 0 ; c < typeNames.length ; c++ )
		    {
		    	String attributeType = "int";
		    	// Each grid file is read in full here only to classify it. A file that fails to
		    	// read yields zeros and therefore "int".
		    	float[][][]  values = GridFileWriter.readGrid3D( grid , (String) grid.tempPaths.get( c ) );
		    	boolean finish = false;
		    	for( int i = 0 ; i < grid.countX ; i++ )
				{
					for( int j = 0 ; j <grid.countY ; j++ )
					{
						for( int k = 0 ; k < grid.countZ ;k++ )
						{
							// check fraction part
							if( Math.abs( ((float) ((int) values[i][j][k]) ) - values[i][j][k]) > 1e-6 )
							{
								attributeType = "float";
								finish = true;
								break;
							}
						}
						// The finish flag carries the stop at the first fractional value out of
						// all three loops.
						if( finish ) break;
					}
					if( finish ) break;
				}
		    	
		    	// store attribute type
		    	typeNames[ c ] = attributeType;
		    }
	    }
	    else
	    {
		    // determine data column type, integer or float
		    typeNames = new String[ voxels.size() ];
		    for( int c = 0 ; c < typeNames.length ; c++ )
		    {
		    	String attributeType = "int";
		    	double[] values = (double[])  voxels.get( c );
		    	// These are double values. The difference is taken in double and then narrowed to
		    	// float before comparing with 1e-6.
		    	for( int i = 0 ; i <values.length  ; i++ )
				{
					// check fraction part
					if( Math.abs( (float) ( ((int) values[i]) - values[i] ) )  > 1e-6 )
					{
						attributeType = "float";
						break;
					}
				}
		    	typeNames[ c ] = attributeType;
		    }
	    }
	    return typeNames;
	}
	
	/*
	* writes Voxel ASCII file header information
	*/
	private static void writeGridHeader(  VoxelGrid grid , String columnNames[] , String[] typNames , PrintWriter writer )
	{
		// The header is "key value" text lines. The last two lines list the column names and their
		// types, comma-separated and in data column order.
		int newNx;
		int newNy;
		int newNz;
		double centerX;
		double centerY;
		double centerZ;
		
		// use stored grid size and origin, else derive them from the bounding box
		if( grid.is3D )
		{
			newNx = grid.countX;
			newNy = grid.countY;
			newNz = grid.countZ;
			// With an explicit extent, the stored origin is shifted half a cell to the first cell
			// center: originX 200 with dx 10 gives xllcenter 205.
			centerX = grid.originX + grid.cellWidthX / 2.0;
			centerY = grid.originY + grid.cellWidthY / 2.0;
			centerZ = grid.originZ + grid.cellWidthZ / 2.0;
		}
		else
		{
			// Without an explicit extent, the count is the bounding-box span in cells plus one:
			// minX 0, maxX 100 and dx 10 give (100-0)/10 = 10, so nx = 11.
			newNx = (int) MathUtil.round( ( grid.rangeMaxX - grid.rangeMinX ) / grid.cellWidthX , 0 ) + 1;
			newNy = (int) MathUtil.round( ( grid.rangeMaxY - grid.rangeMinY ) / grid.cellWidthY , 0 ) + 1;
			newNz = (int) MathUtil.round( ( grid.rangeMaxZ - grid.rangeMinZ ) / grid.cellWidthZ , 0 ) + 1;
			// The minimum is shifted half a cell in the same way: minX 0 with dx 10 gives
			// xllcenter 5.
			centerX = grid.rangeMinX + grid.cellWidthX / 2.0;
			centerY = grid.rangeMinY + grid.cellWidthY / 2.0;
			centerZ = grid.rangeMinZ + grid.cellWidthZ / 2.0;
		}
		
		// write header information to file
		writer.println( "gridtype regular" );
		writer.println( "sorting +Z +Y +X" );
		writer.println( "nx " + newNx );
		writer.println( "ny " + newNy );
		writer.println( "nz " + newNz );
		writer.println( "xllcenter " + centerX );
		writer.println( "yllcenter " + centerY );
		writer.println( "zllcenter " + centerZ );
		writer.println( "dx " + grid.cellWidthX );
		writer.println( "dy " + grid.cellWidthY );
		writer.println( "dz " + grid.cellWidthZ );
		String noDataValue = grid.noDataText;
		writer.println( "nodata_value "  + noDataValue );
		for( int s = 0 ; s < columnNames.length ; s++ )
		{
			if(  s == columnNames.length -1 )
				writer.println( columnNames[ s ] );
			else
				writer.print( columnNames[ s ] + "," );
		}
		for( int s = 0 ; s < typNames.length ; s++ )
		{
			if(  s == typNames.length -1 )
				writer.println( typNames[ s ] );
			else
				writer.print( typNames[ s ] + "," );
		}
	 }
	/**
	 * This works like writeGridHeader, but the name line starts with grid.fieldNames and the type
	 * line with grid.fieldTypes. That matches records that carry the old field values before
	 * the new columns.
	 */
	private static void writeGridHeaderWithNames(  VoxelGrid grid , String columnNames[] , String[] typNames , PrintWriter writer )
	{
		int newNx;
		int newNy;
		int newNz;
		double centerX;
		double centerY;
		double centerZ;
		
		// use stored grid size and origin, else derive them from the bounding box
		if( grid.is3D )
		{
			newNx = grid.countX;
			newNy = grid.countY;
			newNz = grid.countZ;
			centerX = grid.originX + grid.cellWidthX / 2.0;
			centerY = grid.originY + grid.cellWidthY / 2.0;
			centerZ = grid.originZ + grid.cellWidthZ / 2.0;
		}
		else
		{
			newNx = (int) MathUtil.round( ( grid.rangeMaxX - grid.rangeMinX ) / grid.cellWidthX , 0 ) + 1;
			newNy = (int) MathUtil.round( ( grid.rangeMaxY - grid.rangeMinY ) / grid.cellWidthY , 0 ) + 1;
			newNz = (int) MathUtil.round( ( grid.rangeMaxZ - grid.rangeMinZ ) / grid.cellWidthZ , 0 ) + 1;
			centerX = grid.rangeMinX + grid.cellWidthX / 2.0;
			centerY = grid.rangeMinY + grid.cellWidthY / 2.0;
			centerZ = grid.rangeMinZ + grid.cellWidthZ / 2.0;
		}
		
		// write header information to file
		writer.println( "gridtype regular" );
		writer.println( "sorting +Z +Y +X" );
		writer.println( "nx " + newNx );
		writer.println( "ny " + newNy );
		writer.println( "nz " + newNz );
		writer.println( "xllcenter " + centerX );
		writer.println( "yllcenter " + centerY );
		writer.println( "zllcenter " + centerZ );
		writer.println( "dx " + grid.cellWidthX );
		writer.println( "dy " + grid.cellWidthY );
		writer.println( "dz " + grid.cellWidthZ );
		writer.println( "nodata_value "  + grid.noDataText );
		
		// copy column names and check
		for( int s = 0 ; s < columnNames.length ; s++ )
		{
			String name = columnNames[ s ]  ;
			int nameIndex = 0 ;
			for( int c = 0 ; c < grid.fieldNames.size() ; c++ )
			{
				// Column names equal to an existing field name, ignoring case, get "(n)" appended
				// so the header holds no duplicate names. With fields Depth and Porosity, a new
				// column "depth" becomes "depth(0)". Later fields are compared against the renamed
				// text, so the next candidate match is "depth(0)".
				if( name.compareToIgnoreCase( (String) grid.fieldNames.get( c ) ) == 0 )
				{
					name = columnNames[ s ]  + "(" + Integer.toString( nameIndex ) + ")";
					nameIndex++;
				}
			}
			// The renamed value is written back into the caller's array, so the names passed in
			// are changed after this call.
			columnNames[ s ] = name;
		}
				
		// write old field names
		for( int s = 0 ; s < grid.fieldNames.size() ; s++ )
			writer.print( grid.fieldNames.get( s ) + ",");
		
		// write header information to ascii file
		for( int s = 0 ; s < columnNames.length ; s++ )
		{
			// The existing field names were printed first, each with a trailing comma, so the new
			// names continue that line and the last one ends it.
			if(  s == columnNames.length -1 )
				writer.println( columnNames[ s ] );
			else
				writer.print( columnNames[ s ] + "," );
		}
		
		// write old field names, types
		for( int s = 0 ; s < grid.fieldNames.size() ; s++ )
			writer.print( grid.fieldTypes.get( s ) + ",");
		
		// write header information to ascii file, types
		for( int s = 0 ; s < typNames.length ; s++ )
		{
			// The type line follows the same pattern: old attribute names first, then one type per
			// new column, with the last ending the line.
			if(  s == typNames.length -1 )
				writer.println( typNames[ s ] );
			else
				writer.print( typNames[ s ] + "," );
		}
	 }
}
