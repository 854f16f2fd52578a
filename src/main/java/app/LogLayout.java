/*
 * Describes how a drill log is drawn: widths, label and font options, up to four named data
 * columns that each have a texture flag, and an optional list of LogColumn settings. addColumn
 * fills the four fixed slots in order. getColumnNames and getTextureFlags read those slots with
 * the same null test, so their results line up index by index. writeXml emits the options as a
 * DRILL_LOGLAYOUT element that holds one LOGCOLUMN per non-empty slot, followed by each stored
 * setting.
 */
package app;

import app.quabebex.LogColumn;

import java.io.PrintWriter;
import java.util.Vector;

public class LogLayout {
    public float width = 100;
    public float width3D = 100;
    private boolean enabled = false;
    private String separator = "-";
    public String column1 = null;
    public String column2 = null;
    public String column3 = null;
    public String column4 = null;
    public boolean relative = true;
    public boolean absolute = true;
    public boolean labelVisible = false;
    public boolean hidden = false;
    public boolean depthLabel = false;
    public int fontSize = 12;
    public boolean texture1 = false;
    public boolean texture2 = false;
    public boolean texture3 = false;
    public boolean texture4 = false;
    public boolean wholeText = false;
    /**
     * Stays null until addLogSetting or setLogSettings supplies a list. While it is null, writeXml
     * writes no settings and getLogSettings returns null.
     */
    public Vector logSettings = null;

    /**
     * Every getColumnNames call reuses this list rather than building a new one.
     */
    private Vector columnNames = new Vector();

    public LogLayout() {
	// The default layout shows the column named "1", with labels and depth labels on and both
	// widths at 50 instead of the field initializers' 100.
	column1 = "1";
	labelVisible = true;
	depthLabel = true;
	texture1 = false;
	width = 50;
	width3D = 50;
	texture2 = false;
	texture3 = false;
	texture4 = false;

    }

    public LogLayout(float width, float width3D, String column1, boolean label, boolean depthLabel, boolean isTexture1) {

	this.column1 = column1;
	this.labelVisible = label;
	this.depthLabel = depthLabel;
	this.texture1 = isTexture1;
	this.width = width;
	this.width3D = width3D;
	texture2 = false;
	texture3 = false;
	texture4 = false;

    }

    public LogLayout(float width, float width3D, int fieldNumber, boolean label, boolean depthLabel, boolean isTexture1) {

	// The field number is stored as text, so field 3 becomes column "3".
	this.column1 = Integer.toString(fieldNumber);
	this.labelVisible = label;
	this.depthLabel = depthLabel;
	this.texture1 = isTexture1;
	this.width = width;
	this.width3D = width3D;

	texture2 = false;
	texture3 = false;
	texture4 = false;

    }

    public void writeXml(PrintWriter out) {
	// RELATIV and ABSOLUT are spelled as shown; a reader must use
	// the same names. Column names are escaped for the attribute. FONT is always "Dialog".
	out.println("<DRILL_LOGLAYOUT " + " WIDTH=\"" + width + "\" WIDTH3D=\"" + width3D + "\" LABEL=\""
		+ labelVisible + "\" WHOLETEXT=\"" + wholeText + "\" DEPTHLABEL=\""
		+ depthLabel + "\" RELATIV=\"" + relative + "\" ABSOLUT=\"" + absolute + "\" FONTSIZE=\"" + fontSize + "\" FONT=\""
		+ "Dialog" + "\" >");
	// Saves the columns
	if (column1 != null && column1.length() > 0) {
	    // Empty names are skipped here even though getColumnNames still returns them, so the saved
	    // column count can be smaller than that list.
	    out.println("<LOGCOLUMN " + " NAME=\"" + MainApp.xmlText(column1) + "\" TEXTURE=\"" + texture1 + "\" LABEL=\"true\" />");
	}

	if (column2 != null && column2.length() > 0) {
	    out.println("<LOGCOLUMN " + " NAME=\"" + MainApp.xmlText(column2) + "\" TEXTURE=\"" + texture2 + "\" LABEL=\"true\" />");
	}
	if (column3 != null && column3.length() > 0) {
	    out.println("<LOGCOLUMN " + " NAME=\"" + MainApp.xmlText(column3) + "\" TEXTURE=\"" + texture3 + "\" LABEL=\"true\" />");
	}
	if (column4 != null && column4.length() > 0) {
	    out.println("<LOGCOLUMN " + " NAME=\"" + MainApp.xmlText(column4) + "\" TEXTURE=\"" + texture4 + "\" LABEL=\"true\" />");
	}

	if (logSettings != null) {
	    for (int i = 0; i < logSettings.size(); i++) {
		LogColumn setting = (LogColumn) logSettings.get(i);
		setting.write(out);
	    }
	}

	out.println("</DRILL_LOGLAYOUT>");

	out.flush();
    }


    /**
     * Counts the slots that hold a non-empty name, which matches what writeXml saves; for example,
     * column1 "1" and column2 "" give 1.
     */
    public int countColumns() {
	int l = 0;
	if (column1 != null && column1.length() > 0) {
	    l++;
	}
	if (column2 != null && column2.length() > 0) {
	    l++;
	}
	if (column3 != null && column3.length() > 0) {
	    l++;
	}
	if (column4 != null && column4.length() > 0) {
	    l++;
	}

	return l;
    }

    public Vector getColumnNames() {
	// The same Vector is cleared and refilled on each call, so a list obtained earlier changes
	// when this method runs again.
	columnNames.removeAllElements();
	if (column1 != null) {
	    columnNames.add(column1);
	}
	if (column2 != null) {
	    columnNames.add(column2);
	}
	if (column3 != null) {
	    columnNames.add(column3);
	}
	if (column4 != null) {
	    columnNames.add(column4);
	}
	return columnNames;
    }

    public Vector getLogSettings() {
	return logSettings;
    }

    /**
     * Fills the first null slot, and once all four slots are taken the call has no effect. A slot
     * emptied by clearFirstColumn is filled again before any later slot.
     */
    public void addColumn(String fieldName, boolean isTexture) {
	if (column1 == null) {
	    column1 = fieldName;
	    texture1 = isTexture;
	} else if (column2 == null) {
	    column2 = fieldName;
	    texture2 = isTexture;
	} else if (column3 == null) {
	    column3 = fieldName;
	    texture3 = isTexture;
	} else if (column4 == null) {
	    column4 = fieldName;
	    texture4 = isTexture;
	}
    }

    public void clearFirstColumn() {
	column1 = null;
    }

    public void addLogSetting(LogColumn setting) {
	if (logSettings == null) {
	    logSettings = new Vector();
	}
	System.out.println("Adding log setting :" + setting);
	logSettings.add(setting);
    }

    public int getFontSize() {
	return fontSize;
    }

    /**
     * Returns a new list on each call, with a slot's flag included only where that slot's name is
     * non-null, so index i here matches index i of getColumnNames.
     */
    public Vector getTextureFlags() {
	Vector l = new Vector();
	if (column1 != null) {
	    l.add(new Boolean(texture1));
	}
	if (column2 != null) {
	    l.add(new Boolean(texture2));
	}
	if (column3 != null) {
	    l.add(new Boolean(texture3));
	}
	if (column4 != null) {
	    l.add(new Boolean(texture4));
	}
	return l;
    }

    public void setLogSettings(Vector logSettings) {
	this.logSettings = logSettings;
    }
}
