/*
 * Collects attribute rows and geometry objects in parallel lists, then writes them as a dBASE
 * table plus .shp and .shx files that share one base name. initFields must run first, because it
 * builds the table schema and the field widths that every add and write method relies on. Each add
 * call appends one row and one shape at the same index and widens the running bounding box, and
 * the Z variants also widen the measure range. Each write method pads or truncates every value to
 * its field width for the table, then casts all the shapes to one class and passes them with the
 * bounds to ShapeFileReader.
 */
package app.shapefile;

import java.io.FileOutputStream;
import java.util.Vector;

import app.dbf.DbfSchema;
import app.dbf.DbfWriter;

public class ShapefileExporter
{

	/**
	 * Table schema, created by initFields; any add method called before that fails on the
	 * record-count update.
	 */
	private DbfSchema     dbfHeader;
        /**
         * Width of each field in characters, parallel to the field names given to initFields; the
         * write methods size their value arrays from it.
         */
        private int[] fieldLengths = null;
        /**
         * Only ever set to the field type 'C' that initFields passes to addField.
         */
        private char geometryType;
        /**
         * One Vector of String values per row; index i here matches shape i in shapes.
         */
        private Vector records = new Vector();
        /**
         * Shapes of different classes can be stored, but each write method casts every element to
         * a single class, so all of them must come from the matching add method.
         */
        private Vector shapes = new Vector();
        /**
         * Overall extent as min x, min y, max x, max y, as addPoint shows by comparing x with
         * slots 0 and 2 and y with slots 1 and 3.
         */
        private double[] bounds = new double[4];
        /**
         * Running minimum and maximum of the shapes' measure ranges; only the Z add methods feed
         * it and only the Z write methods pass it on.
         */
        private double[] measureRange = new double[2];  
        
    /**
     * Starts the range inverted at plus and minus 1e33 so the first shape's values replace both
     * ends; this is done only here, not in initFields.
     */
    public ShapefileExporter()
    {
        measureRange[0] = 1e33;
        measureRange[1] = -1e33;
    }
        
                
        /**
         * Takes field names and a parallel array of widths. lengths needs at least as many entries
         * as fields; otherwise the loop indexes past its end, and the partly built schema is kept
         * after the exception is printed.
         */
        public void initFields(Vector fields, int[] lengths)
        {
            dbfHeader = new DbfSchema();
            // The bounds start inverted, with the minimums at 1e33 and the maximums at -1e33, so
            // the first added shape sets them; if no shape is added they keep these values.
            bounds[0] = 1e33;
            bounds[1] = 1e33;
            bounds[2] = -1e33;
            bounds[3] = -1e33;
            this.fieldLengths = lengths;
            int i=0;
            try {
                // Setup the schema: every field is a character field
                        for(i = 0; i < fields.size(); i++){
                            String field = ((String)fields.get(i));
                            geometryType = 'C';
                            // Every column is added with type 'C', its own width and a final
                            // argument of 0.
                            dbfHeader.addField(field,geometryType,fieldLengths[i],0);
                                }
                
                 // End Setup Schema      
                 dbfHeader.setRecordCount(0); // no records yet
            
            
                        } catch (Exception e) {System.out.println(e);}
        
        
        }

        /**
         * The row and the shape are appended together so their indices stay aligned. The shape's
         * own bounds, in the same min x, min y, max x, max y order, can only widen the total.
         */
        public void addPolygon(Vector fieldData, PolygonRecord record) {
            this.records.add(fieldData);
            this.shapes.add(record);
            double[] b = record.getBounds();
            if (b[0] < this.bounds[0]) this.bounds[0] = b[0];
            if (b[1] < this.bounds[1]) this.bounds[1] = b[1];
            if (b[2] > this.bounds[2]) this.bounds[2] = b[2];
            if (b[3] > this.bounds[3]) this.bounds[3] = b[3];
        // Set to the row count after each add so that the table header matches the rows the write
        // method emits.
        dbfHeader.setRecordCount(this.records.size());
        }
                
    public void addPolygonZ(Vector fieldData, EdgeGroupSource record) {
            this.records.add(fieldData);
            this.shapes.add(record);
            double[] b = record.getBounds();
            // Read as [min, max]: slot 0 can only lower the overall minimum and slot 1 can only
            // raise the maximum. Example: starting from 1e33 and -1e33, m = {2, 9} gives {2, 9},
            // and a later m = {0, 5} gives {0, 9}.
            double[] m = record.measureRange;
            
            if (b[0] < this.bounds[0]) this.bounds[0] = b[0];
            if (b[1] < this.bounds[1]) this.bounds[1] = b[1];
            if (b[2] > this.bounds[2]) this.bounds[2] = b[2];
            if (b[3] > this.bounds[3]) this.bounds[3] = b[3];
            if (this.measureRange[0] > m[0]) this.measureRange[0] = m[0];
            if (this.measureRange[1] < m[1]) this.measureRange[1] = m[1];

        dbfHeader.setRecordCount(this.records.size());
        }
        
                
        /**
         * A point feeds the same coordinate to both its min and max slots, so the first point
         * after initFields collapses the box onto itself; for example, (3, 4) gives {3, 4, 3, 4}.
         */
        public void addPoint(Vector fieldData, PointShape point)
        {
            this.records.add(fieldData);
            this.shapes.add(point);
            if (point.x < this.bounds[0]) this.bounds[0] = point.x;
            if (point.y < this.bounds[1]) this.bounds[1] = point.y;
            if (point.x > this.bounds[2]) this.bounds[2] = point.x;
            if (point.y > this.bounds[3]) this.bounds[3] = point.y;
        dbfHeader.setRecordCount(this.records.size());
        }
        
        /**
         * Same bookkeeping as addPolygon, for line shapes, with no measure range.
         */
        public void addPolyLine(Vector fieldData, NodeLayerSource polyLine) {
            this.records.add(fieldData);
            this.shapes.add(polyLine);
            double[] b = polyLine.getBounds();
            if (b[0] < this.bounds[0]) this.bounds[0] = b[0];
            if (b[1] < this.bounds[1]) this.bounds[1] = b[1];
            if (b[2] > this.bounds[2]) this.bounds[2] = b[2];
            if (b[3] > this.bounds[3]) this.bounds[3] = b[3];
        dbfHeader.setRecordCount(this.records.size());
        }
        
        /**
         * Same as addPolygonZ but for line shapes; both the bounds and the measure range widen.
         */
        public void addPolyLineZ(Vector fieldData, EdgeLayerSource polyLineZ) {
            this.records.add(fieldData);
            this.shapes.add(polyLineZ);
            double[] b = polyLineZ.getBounds();
            double[] m = polyLineZ.measureRange;
            if (b[0] < this.bounds[0]) this.bounds[0] = b[0];
            if (b[1] < this.bounds[1]) this.bounds[1] = b[1];
            if (b[2] > this.bounds[2]) this.bounds[2] = b[2];
            if (b[3] > this.bounds[3]) this.bounds[3] = b[3];
            if (this.measureRange[0] > m[0]) this.measureRange[0] = m[0];
            if (this.measureRange[1] < m[1]) this.measureRange[1] = m[1];
        dbfHeader.setRecordCount(this.records.size());
        }

        /**
         * Writes fileName.dbf, then fileName.shp and fileName.shx. A failure while writing the
         * table is printed and does not stop the geometry files from being written.
         */
        public void writePointFiles (String fileName) {
            // One array is reused for every row, so each slot has to be overwritten for each row.
            Object[] values = new Object[fieldLengths.length];
            try {
                    FileOutputStream out = new FileOutputStream(fileName + ".dbf");
                    DbfWriter     writer = null;
                    try {
                    writer = new DbfWriter(dbfHeader, out.getChannel());
                Vector fields;
                String b;
                    for (int i = 0; i < this.records.size(); i++) {
                        fields = (Vector)this.records.get(i);
                        // Slots past this row's value count are blanked to their full width;
                        // without this, a short row would carry over values left from the previous
                        // row.
                        for (int j = fields.size(); j < values.length; j++) {
                            values[j] = " ".repeat(fieldLengths[j]);
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            b = new String((String)fields.get(j));
                            
                            // Every value is forced to exactly its field width: with width 5,
                            // "abcdefg" becomes "abcde" and "ab" becomes "ab" followed by three
                            // spaces.
                            if (b.length() > fieldLengths[j]) {
                                b = b.substring(0, fieldLengths[j]);
                            }
                            
                            if (b.length() < fieldLengths[j]) {
                                int count = fieldLengths[j] - b.length();
                                for (int k = 0; k < count; k++) {
                                    b = b + " ";
                                }
                            }

                            values[j] = b;
                        }
                    writer.writeRecord(values);
                    
                    }
                    // Closing and nulling here means the finally block closes the writer only when
                    // an exception skipped this point, so it is never closed twice; the file
                    // stream is closed in every case.
                    writer.close();
                    writer = null;
                    } finally {
                        if (writer != null) {
                            try { writer.close(); } catch (Exception ce) {}
                        }
                        out.close();
                    }
            }
            catch (Exception e) {System.out.println(e);}
        
        // This part runs outside any try, so a ClassCastException from a shape that is not a
        // PointShape propagates to the caller.
        PointShape[] shapes = new PointShape[this.shapes.size()];
        for (int i = 0; i < this.shapes.size(); i++) {
            shapes[i] = (PointShape)this.shapes.get(i);
        }
           
        // The first argument is a fixed type code that differs across the write methods; the
        // bounds array is passed as collected.
        ShapeFileReader sf = new ShapeFileReader(11, this.bounds, shapes);
        FileOutputStream fos;

                        // The .shp file is written before the .shx file; any exception from either
                        // is printed and the method returns normally.
                        try {
                                fos = new FileOutputStream(fileName + ".shp");
                                sf.writeShapeFile(fos);
                                fos = new FileOutputStream(fileName + ".shx");
                                sf.writeIndexFile(fos);
                        } catch(Exception e) {
                                System.out.println("error writng shape-file: " + e);
                        }

        }

        /**
         * Same table step as writePointFiles; only the shape class and type code differ below.
         */
        public void writePolyLineFiles (String fileName) {
            Object[] values = new Object[fieldLengths.length];
            try {
                    FileOutputStream out = new FileOutputStream(fileName + ".dbf");
                    DbfWriter     writer = null;
                    try {
                    writer = new DbfWriter(dbfHeader, out.getChannel());
                Vector fields;
                String b;
                    for (int i = 0; i < this.records.size(); i++) {
                        fields = (Vector)this.records.get(i);
                        for (int j = fields.size(); j < values.length; j++) {
                            values[j] = " ".repeat(fieldLengths[j]);
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            b = new String((String)fields.get(j));
                            
                            if (b.length() > fieldLengths[j]) {
                                b = b.substring(0, fieldLengths[j]);
                            }
                            
                            if (b.length() < fieldLengths[j]) {
                                int count = fieldLengths[j] - b.length();
                                for (int k = 0; k < count; k++) {
                                    b = b + " ";
                                }
                            }

                            values[j] = b;
                        }
                    writer.writeRecord(values);
                    
                    }
                    writer.close();
                    writer = null;
                    } finally {
                        if (writer != null) {
                            try { writer.close(); } catch (Exception ce) {}
                        }
                        out.close();
                    }
            }
            catch (Exception e) {System.out.println(e);}
        
        
        // Each stored shape must be a NodeLayerSource, that is, one added through addPolyLine.
        NodeLayerSource[] shapes = new NodeLayerSource[this.shapes.size()];
        for (int i = 0; i < this.shapes.size(); i++) {
            shapes[i] = (NodeLayerSource)this.shapes.get(i);
        }
           
        ShapeFileReader sf = new ShapeFileReader(3, this.bounds, shapes);
        FileOutputStream fos;

                        try {
                                fos = new FileOutputStream(fileName + ".shp");
                                sf.writeShapeFile(fos);
                                fos = new FileOutputStream(fileName + ".shx");
                                sf.writeIndexFile(fos);
                        } catch(Exception e) {
                                System.out.println("error writng shape-file: " + e);
                        }

        }
        
        /**
         * Same table step, except that a table failure prints a stack trace; the geometry call
         * also receives the measure range.
         */
        public void writePolyLineZFiles (String fileName) {
            Object[] values = new Object[fieldLengths.length];
            try {
                    FileOutputStream out = new FileOutputStream(fileName + ".dbf");
                    DbfWriter     writer = null;
                    try {
                    writer = new DbfWriter(dbfHeader, out.getChannel());
                Vector fields;
                String b;
                    for (int i = 0; i < this.records.size(); i++) {
                        fields = (Vector)this.records.get(i);
                        for (int j = fields.size(); j < values.length; j++) {
                            values[j] = " ".repeat(fieldLengths[j]);
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            b = new String((String)fields.get(j));
                            
                            if (b.length() > fieldLengths[j]) {
                                b = b.substring(0, fieldLengths[j]);
                            }
                            
                            if (b.length() < fieldLengths[j]) {
                                int count = fieldLengths[j] - b.length();
                                for (int k = 0; k < count; k++) {
                                    b = b + " ";
                                }
                            }

                            values[j] = b;
                        }
                    writer.writeRecord(values);
                    
                    }
                    writer.close();
                    writer = null;
                    } finally {
                        if (writer != null) {
                            try { writer.close(); } catch (Exception ce) {}
                        }
                        out.close();
                    }
            }
            catch (Exception e) {e.printStackTrace();}
        
        
        // The shapes must have come from addPolyLineZ.
        EdgeLayerSource[] shapes = new EdgeLayerSource[this.shapes.size()];
        for (int i = 0; i < this.shapes.size(); i++) {
            shapes[i] = (EdgeLayerSource)this.shapes.get(i);
        }
           
        // This constructor form also takes measureRange, the minimum and maximum gathered by the Z
        // add methods.
        ShapeFileReader sf = new ShapeFileReader(13, this.bounds, this.measureRange, shapes);
        FileOutputStream fos;

                        try {
                                fos = new FileOutputStream(fileName + ".shp");
                                sf.writeShapeFile(fos);
                                fos = new FileOutputStream(fileName + ".shx");
                                sf.writeIndexFile(fos);
                        } catch(Exception e) {
                                System.out.println("error writng shape-file: " + e);
                        }

        }
        
        /**
         * Polygon form with measures: a table failure prints a stack trace, and the measure range
         * goes to ShapeFileReader.
         */
        public void writePolygonZFiles (String fileName) {
            Object[] values = new Object[fieldLengths.length];
            try {
                    FileOutputStream out = new FileOutputStream(fileName + ".dbf");
                    DbfWriter     writer = null;
                    try {
                    writer = new DbfWriter(dbfHeader, out.getChannel());
                Vector fields;
                String b;
                    for (int i = 0; i < this.records.size(); i++) {
                        fields = (Vector)this.records.get(i);
                        for (int j = fields.size(); j < values.length; j++) {
                            values[j] = " ".repeat(fieldLengths[j]);
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            b = new String((String)fields.get(j));
                            
                            if (b.length() > fieldLengths[j]) {
                                b = b.substring(0, fieldLengths[j]);
                            }
                            
                            if (b.length() < fieldLengths[j]) {
                                int count = fieldLengths[j] - b.length();
                                for (int k = 0; k < count; k++) {
                                    b = b + " ";
                                }
                            }

                            values[j] = b;
                        }
                    writer.writeRecord(values);
                    
                    }
                    writer.close();
                    writer = null;
                    } finally {
                        if (writer != null) {
                            try { writer.close(); } catch (Exception ce) {}
                        }
                        out.close();
                    }
            }
            catch (Exception e) {e.printStackTrace();}
        
        
        // The shapes must have come from addPolygonZ.
        EdgeGroupSource[] shapes = new EdgeGroupSource[this.shapes.size()];
        for (int i = 0; i < this.shapes.size(); i++) {
            shapes[i] = (EdgeGroupSource)this.shapes.get(i);
        }
           
        ShapeFileReader sf = new ShapeFileReader(15, this.bounds, this.measureRange, shapes);
        FileOutputStream fos;

                        try {
                                fos = new FileOutputStream(fileName + ".shp");
                                sf.writeShapeFile(fos);
                                fos = new FileOutputStream(fileName + ".shx");
                                sf.writeIndexFile(fos);
                        } catch(Exception e) {
                                System.out.println("error writng shape-file: " + e);
                        }

        }        
        
        /**
         * Plain polygon form: a table failure prints only the exception, and no measure range is
         * passed.
         */
        public void writePolygonFiles (String fileName) {
            Object[] values = new Object[fieldLengths.length];
            
            try {
                    FileOutputStream out = new FileOutputStream(fileName + ".dbf");
                    DbfWriter     writer = null;
                    try {
                    writer = new DbfWriter(dbfHeader, out.getChannel());
                Vector fields;
                String b;
                    for (int i = 0; i < this.records.size(); i++) {
                        fields = (Vector)this.records.get(i);
                        for (int j = fields.size(); j < values.length; j++) {
                            values[j] = " ".repeat(fieldLengths[j]);
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            b = new String((String)fields.get(j));
                            
                            if (b.length() > fieldLengths[j]) {
                                b = b.substring(0, fieldLengths[j]);
                            }
                            
                            if (b.length() < fieldLengths[j]) {
                                int count = fieldLengths[j] - b.length();
                                for (int k = 0; k < count; k++) {
                                    b = b + " ";
                                }
                            }

                            values[j] = b;
                        }
                    writer.writeRecord(values);
                    
                    }
                    writer.close();
                    writer = null;
                    } finally {
                        if (writer != null) {
                            try { writer.close(); } catch (Exception ce) {}
                        }
                        out.close();
                    }
            }
            catch (Exception e) {System.out.println(e);}
        
        
        // The shapes must have come from addPolygon.
        PolygonRecord[] shapes = new PolygonRecord[this.shapes.size()];
        for (int i = 0; i < this.shapes.size(); i++) {
            shapes[i] = (PolygonRecord)this.shapes.get(i);
        }
           
        // Same constructor form as the point and line writers, with only a type code and the
        // bounds.
        ShapeFileReader sf = new ShapeFileReader(5, this.bounds, shapes);
        FileOutputStream fos;

                        try {
                                fos = new FileOutputStream(fileName + ".shp");
                                sf.writeShapeFile(fos);
                                fos = new FileOutputStream(fileName + ".shx");
                                sf.writeIndexFile(fos);
                        } catch(Exception e) {
                                System.out.println("error writng shape-file: " + e);
                        }

        }


}
