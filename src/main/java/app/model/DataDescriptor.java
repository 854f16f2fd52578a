/*
 * Mutable holder that describes one data source through a name, a file name, axis labels, units, a
 * source, a separator and a MetadataRecord reference. Each field is set and read through its own
 * plain setter and getter. The separator is the only field whose setter filters its input.
 */
package app.model;

import contour.MetadataRecord;

class DataDescriptor {

    String name=null;
    String fileName=null;
    String xLabel=null;
    String yLabel=null;
    String zLabel=null;
    String units=null;
    /**
     * Defaults to a hyphen, and setSeparator cannot replace it with null.
     */
    String separator="-";
    String source=null;
    MetadataRecord reference = null;

    // set a reference value
    public void setReference(MetadataRecord ref) {
        // A null argument clears the reference; otherwise the stored value is whatever ref.copy()
        // returns.
        if (ref == null)
            reference = null;
        else
            reference = ref.copy();
    }

    public DataDescriptor(String descriptorName) {
        name = descriptorName;
    }

    public String getXLabel() {
            return xLabel;
    }
    public String getYLabel() {
            return yLabel;
    }
    public String getZLabel() {
            return zLabel;
    }
    public String getUnits() {
            return units;
    }
    public String getSeparator() {
        return separator;
    }
    public String getFileName() {
        return fileName;
    }
    public String getSource() {
        return source;
    }

    public void printFileName() {
        // Prints to standard output, and prints "null" if no file name was set.
        System.out.println("Filename= " + fileName);
    }

    public void setXLabel(String strXLabel) {
            xLabel = strXLabel;
    }
    public void setYLabel(String strYLabel) {
            yLabel = strYLabel;
    }
    public void setZLabel(String strZLabel) {
            zLabel = strZLabel;
    }
    public void setUnits(String strUnits) {
        units = strUnits;
    }
    public void setSeparator(String strSeparator) {
        // Null is ignored here, unlike the other setters, which store null as given.
        if (strSeparator!=null)
            separator= strSeparator;
    }
    public void setFileName(String strFileName) {
        fileName = strFileName;
    }
    public void setSource(String strSource) {
        source = strSource;
    }
}
