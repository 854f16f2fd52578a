package app.model;

import app.math.Point3d;
import app.math.Segment;
import app.ui2.FileNameUtils;
import app.ui2.Tokenizer;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

public class PointFileLoader {
    private Vector points = new Vector();
    private boolean dgmFormat = false;
    private boolean hasFourthValue = false;
    private boolean datFormat = false;

    //**************************************************************************
    public PointFileLoader(String path) throws IOException {
        // loads 3D-Point-Data from an ASCII file
        // file may be in any 3 block of numbers per line
        // decimals separated by Blanks or TABs

        String tabString = "\t";

        // if the extension is ".dgm"  the format is :
        // fixed string  x  y  (ignored)  z
        // data is separated by blanks
        if(FileNameUtils.getExtension(path).compareToIgnoreCase("DGM") == 0)
            dgmFormat = true;

        // if the extension is ".dat"  the format is :
        // fixed string  value1 value2 value3
        // data is separated by tabs
        if(FileNameUtils.getExtension(path).compareToIgnoreCase("DAT") == 0)
            datFormat = true;
        if(FileNameUtils.getExtension(path).compareToIgnoreCase("BID") == 0)
            datFormat = true;


        if(FileNameUtils.getExtension(path).compareToIgnoreCase("XYZW") == 0)
            hasFourthValue =true;

        if(FileNameUtils.getExtension(path).compareToIgnoreCase("PTDW") == 0)
            hasFourthValue =true;

        // DATW sets both flags: it has a leading name followed by four values.
        if(FileNameUtils.getExtension(path).compareToIgnoreCase("DATW") == 0) {
            hasFourthValue =true;
            datFormat = true;
        }
        Tokenizer tk = new Tokenizer("");

        if(dgmFormat)
            tk.setDelimiter(" ");
        else
            tk.setDelimiter(tabString);


        System.out.println("Dat-Extension = "+ datFormat + "  dreiDExtension ="+
                hasFourthValue);

        LineNumberReader d = new LineNumberReader(new FileReader(path));
        int n = -1;
        Point3d p = null;
        String objName = "";
        String s; // raw data String from Line

        // The delimiter is chosen again for every line: any tab selects tab, otherwise blank, so
        // the choice made from the extension is overridden.
        while(d.ready()) {
            s = d.readLine();

            // decide which Delimiter ( Tab od Blank)
            if(s.lastIndexOf("\t") > -1)
                tk.setDelimiter(tabString);
            else
                tk.setDelimiter(" ");


            if(dgmFormat)      // collapse double blanks
                while(s.lastIndexOf("  ") > 0) {
                    s = s.substring(0,s.lastIndexOf("  "))+
                            s.substring(s.lastIndexOf("  ")+1);
                }

            tk.reset(s);
            // n starts at -1, so the first line is reported as line 0.
            n++;


            // r counts the coordinates still missing: it starts at 3 and drops for each of x, y
            // and z read, so only a line with all three becomes a point.
            int r = 3;

            //never use the fixed string for numbers
            if(datFormat || dgmFormat) {
                if(tk.hasMoreTokens())
                    objName = tk.nextToken().trim();
            }

            try {
                double x = 0,y = 0,z = 0,w=0;

                if(tk.hasMoreTokens()) {
                    x = Double.parseDouble(tk.nextToken().trim());
                    r--;
                }
                if(tk.hasMoreTokens()) {
                    y =  Double.parseDouble(tk.nextToken().trim());
                    r--;
                }
                // In DGM files the third field is skipped, so z is the fourth number on the line.
                if(dgmFormat) {
                    if(tk.hasMoreTokens()) {
                        tk.nextToken().trim();
                    }
                }


                if(tk.hasMoreTokens()) {
                    z = Double.parseDouble(tk.nextToken().trim());
                    r--;
                }
                // w is optional, and a missing fourth value leaves it at 0.
                if(hasFourthValue && tk.hasMoreTokens()) {
                    w = Double.parseDouble(tk.nextToken().trim());
                }

                if(r == 0 ) {
                    // z outside plus or minus 1e30 is dropped without a message, and NaN fails
                    // both comparisons, so it is dropped as well.
                    if(z>-1e30 && z < 1e30) {
                        if(!hasFourthValue)
                            points.add(new Point3d(x,y,z));
                        else
                            points.add(new Segment(x,y,z,w));
                    }
                }
                else  // cant parse numbers -> report and go to next line
                    System.out.println("NumberFormat error in line"+n+":  "+ s+
                            " "+ x +"  "+ y +"  " + z+"  "+ r);		    } catch (Exception  exc) {
                // A parse failure in any field drops only that line.
                System.out.println("data ignored in line "+
                                   n+":  "+ s);
                    }
            }
        System.out.println(points.size() + " data-sets loaded from "+path);

        d.close();
        d = null;
        tk =null;
    }

    //**************************************************************************
    public Vector getPoints() {
        // This returns the internal vector itself; its elements are Point3d, or Segment when the
        // extension carries a fourth value.
        return points;
    }

}
