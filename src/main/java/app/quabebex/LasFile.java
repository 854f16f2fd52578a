/*
 * Loads a well-log file in LAS layout into a float matrix of curves by samples, with curve names,
 * units and per-curve value ranges. readLasFile reads the source twice, either from a zip entry of
 * the session archive or from a resolved file path. The first pass counts the lines after ~A to
 * size the matrix; the second walks the ~W, NULL, ~C and ~A sections in that order. The line
 * helpers share the static lastLine, and each failure returns null and leaves a text in the static
 * errorMessage. The value 1e33f marks a missing sample throughout, and setData leaves it out of
 * the ranges.
 */
package app.quabebex;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.Tokenizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;
import java.util.zip.ZipFile;

public class LasFile {
    /**
     * Indexed as data[curve][sample], in the column order of the data lines.
     */
    private float[][] data;
    String[] curveNames;
    private String[] units;
    private float[][] range;
    private String fileName;
    private int sampleCount=0;
    private int curveCount=0;
    private static String lastLine;
    /**
     * Shared by all readers; readLasFile clears it at the start of each call, and it keeps the
     * last problem seen.
     */
    static String errorMessage="";

    public LasFile(String fileName) {
	this.fileName=fileName;
    }

    /**
     * sx is the number of curves and sy the number of samples per curve; the array reference is
     * kept as given.
     */
    public void setData(float[][] data,int sx,int sy) {
	this.data=data;
	sampleCount=sy;
	curveCount=sx;
	// one min/max pair per curve
	range=new float[2][curveCount];
	for(int i=0;i<curveCount;i++) {
	    // Bounds start inverted so that the first valid sample sets both; a curve with no valid
	    // samples keeps min 1e33f and max -1e33f.
	    float max=-1e33f;
	    float min=1e33f;
	    for(int j=0;j<sampleCount;j++) {
		// Samples at or above 1e33f are the missing marker and are skipped, so values 3, 1e33f, 7
		// give the range 3 to 7.
		if(this.data[i][j]<1e33f){
		    if(this.data[i][j]>max)
			max=this.data[i][j];
		    if(this.data[i][j]<min)
			min=this.data[i][j];
		}
	    }
	    // Row 0 of range holds the minima and row 1 the maxima, one column per curve.
	    range[0][i]=min;
	    range[1][i]=max;
	}

    }

    public int getSampleCount() {
	return sampleCount;
    }

    public int getCurveCount() {
	return curveCount;
    }

    public float[][] getData() {
	return data;
    }

    public float[][] getRange() {
	return range;
    }

    public void setNames(String[] curveNames,String[] units) {
	this.curveNames=curveNames;
	this.units=units;
    }

    /**
     * Read until line contains specified string
     * Return null if end of file reached
     */
    public static String readUntilLine(LineNumberReader br,String check){
	try {
	    // Each line read is consumed, so a match leaves the reader just after that line, ready for
	    // the next section.
	    while(br.ready()){
		lastLine=br.readLine();
		if(lastLine.indexOf(check)>-1)
		    return lastLine;
	    }
	}catch(Exception e) {
	    errorMessage="missing line with "+check;
	    System.out.println(e);
	}
	return null;
    }

    /**
     * Read until line contains specified string
     * Return null if end of file reached
     */
    public static Vector readLinesUntil(LineNumberReader br,String check){
	Vector result=new Vector();
	try {
	    while(br.ready()){
		lastLine=br.readLine();

		// The matching line is consumed but not added, so a match on the very first line yields an
		// empty vector rather than null.
		if(lastLine.indexOf(check)>=0) {
		    return result;
		}
		result.add(new String(lastLine));

	    }
	}catch(Exception e) {
	    System.out.println(e);
	}
	return null;
    }

    /**
     * return Vector of Strings containing non empty tokens
     */
    public static Vector tokenize(String in) {
	Tokenizer tok=new Tokenizer(in);
	// A space anywhere selects space as the delimiter, otherwise a comma if present; without
	// either, the Tokenizer keeps its own default.
	if(in.indexOf(" ")>-1)
	    tok.setDelimiter(" ");
	else if(in.indexOf(",")>-1)
	    tok.setDelimiter(",");
	Vector result=new Vector();
	while(tok.hasMoreTokens()) {
	    String next=tok.nextToken();
	    if(next.length()>0)
		result.add(next);
	}
	return result;
    }

    public static LasFile readLasFile(String path,String name){
	String suffix="";
	LineNumberReader br=null;
	ZipFile zipFile=null;
	LasFile lasFile=null;
	errorMessage="";
	InputStream isr=null;
	// Counts every line after ~A, blank ones included; this count sizes each curve array.
	int nValues=0;
	try {
	    FileReader fr=null;
	    // Session archives hold the file as a zip entry named by path; otherwise the path is
	    // resolved to a file on disk.
	    if(MainApp.isBidExported) {
		zipFile=new ZipFile(new File(MainApp.sessionName));
		isr=zipFile.getInputStream(zipFile.getEntry(path));
		br=new LineNumberReader(new InputStreamReader(isr));
	    }
	    else {
		fr=new FileReader(FileNameUtils.resolvePath(path));
		br=new LineNumberReader(fr);
	    }
	    if(!br.ready()){
		errorMessage="unable to open LAS-file : "+path;
		return null;
	    }
	    // If ~A is absent, the reader is already at the end, so nValues stays 0.
	    readUntilLine(br,"~A");
	    while(br.ready()){
		br.readLine();
		nValues++;
	    }
	    br.close();
	    if(zipFile!=null)
		zipFile.close();
	}catch(Exception e){
	    errorMessage="unable to read LAS-file : "+path;
	    return null;
	}finally{
	    // Running in finally, closeQuietly also releases the reader and zip on the early return
	    // and in the catch path.
	    closeQuietly(br,zipFile);
	}
	// The source is opened again because the counting pass read it to the end.
	try {
	    FileReader fr=null;
	    if(MainApp.isBidExported) {
		zipFile=new ZipFile(new File(MainApp.sessionName));
		isr=zipFile.getInputStream(zipFile.getEntry(path));
		br=new LineNumberReader(new InputStreamReader(isr));
	    }
	    else {
		fr=new FileReader(FileNameUtils.resolvePath(path));
		br=new LineNumberReader(fr);
	    }
	    if(!br.ready()){
		return null;
	    }
	    String line=readUntilLine(br,"~W");
	    if(line==null){
		errorMessage="missing well information ~W ";
		return null;
	    }
	    Vector v=tokenize(line);
	    // The NULL line must follow ~W, and its second token is the no-data value; for example, a
	    // line "NULL. -999.25 : ..." gives -999.25.
	    line=readUntilLine(br,"NULL");
	    if(line==null){
		errorMessage="missing NULL value ";
		return null;
	    }
	    v=tokenize(line);
	    float noData;
	    if(v.size()<2) {
		errorMessage="missing NULL value ";
		return null;
	    }
	    else
		noData=Float.parseFloat((String)v.get(1));
	    line=readUntilLine(br,"~C");
	    if(line==null){
		errorMessage="missing curve information ~C ";
		return null;
	    }
	    // Curve definitions are the lines between ~C and the dashed separator, one curve per line,
	    // in the same order as the columns of the data lines.
	    Vector curveLines=readLinesUntil(br,"#-------------------");
	    if(curveLines==null){
		errorMessage="missing line #------------------- ";
		return null;
	    }
	    String[] curveNames=new String[curveLines.size()];
	    String[] units=new String[curveLines.size()];
	    for(int i=0;i<curveNames.length;i++) {
		v=tokenize((String)curveLines.get(i));
		// Quotes in the first token become '?'. A token containing a dot is split there into name
		// and unit; otherwise the second token is the unit, and a line with fewer than two tokens
		// ends the read.
		curveNames[i]=((String)v.get(0)).replace('"','?');
		if(curveNames[i].indexOf(".")>-1) {
		    Tokenizer st=new Tokenizer(curveNames[i]);
		    System.out.println("Name in las-file :"+curveNames[i]);
		    st.setDelimiter("\\.");
		    curveNames[i]=st.nextToken();
		    units[i]=st.nextToken();
		}
		else {
		    if(v.size()<2) {
			errorMessage="invalid line : "+(String)curveLines.get(i);
			return null;
		    }
		    else
			units[i]=((String)v.get(1)).replace('"','?');
		}
	    }
	    float[][]d=new float[curveNames.length][nValues];
	    line=readUntilLine(br,"~A");
	    if(line==null){
		errorMessage="missing data information ~A ";
		return null;
	    }
	    // At most nValues lines are read, and a blank line leaves its sample at the array default
	    // of 0 in every curve.
	    for(int i=0;i<nValues;i++){
		if(!br.ready()) break;
		line=br.readLine().trim();
		v=tokenize(line);
		if(v.size()>0) {
		    for(int j=0;j<curveNames.length;j++) {
			try {
			    // A column missing from a short line, or a token that fails to parse, becomes
			    // 1e33f; a parse failure records errorMessage, but reading continues.
			    d[j][i]=j<v.size()?Float.parseFloat((String)v.get(j)):1e33f;
			}catch(NumberFormatException num) {
			    errorMessage="Invalid data : "+line;
			    d[j][i]=1e33f;
			}
			// Only curves after the first are checked against the no-data value, so the first
			// column keeps it as read; with noData -999.25, a value of -999.25 in column 2 becomes
			// 1e33f.
			if(j>0&&d[j][i]==noData) {
			    d[j][i]=1e33f;
			}
		    }
		}
	    }
	    br.close();
	    if(zipFile!=null)
		zipFile.close();
	    // The object is built only after every section was found; the I/O catches below leave
	    // lasFile null, and null is returned.
	    lasFile=new LasFile(name);
	    lasFile.setData(d,curveNames.length,nValues);
	    lasFile.setNames(curveNames,units);
	}catch(FileNotFoundException e1){
	    errorMessage="unable to read LAS-file : "+path;
	    System.out.println(e1);
	}catch(IOException ioe){
	    errorMessage="unable to read LAS-file : "+path;
	    System.out.println(ioe);
	}finally{
	    closeQuietly(br,zipFile);
	}
	return lasFile;
    }

    /**
     * Close errors are ignored, and either argument may be null.
     */
    private static void closeQuietly(LineNumberReader br,ZipFile zipFile){
	try {
	    if(br!=null)
		br.close();
	}catch(IOException e) {
	}
	try {
	    if(zipFile!=null)
		zipFile.close();
	}catch(IOException e) {
	}
    }
}
