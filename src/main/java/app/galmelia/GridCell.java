package app.galmelia;

import app.ui2.Marker;

import java.util.Vector;

/**
 * Klasse zum speichern der grundlegenen geometrischen und methodischen Daten für den GALMELIA Exporter
 *
 */
public class GridCell {
    /**
     * Entries are kept in insertion order. GalmeliaExporter relies on the entries of one layer
     * index being consecutive.
     */
    private Vector entries;
    /**
     * Read directly by GalmeliaExporter. value is the top height, and 1.0E+32 or more means
     * outside.
     */
    double xCoord, yCoord, value;

    /**
     * Konstruktor
     * @param x X-Koordinate
     * @param y Y-Koordinate
     */
    public GridCell(double x, double y) {
        xCoord = x;
        yCoord = y;
        entries = new Vector();
    }

    /**
    * Methode zum Hinzufügen eines Eintrags mit Index und den Werten x und y
    */
    public void addEntry(int index, double x,double y) {
        entries.add(new Marker(index, x, y));
    }

  /**
   * Methode zum Holen eines Eintrags
   * @return Eintrag an der Stelle index
   */
    public Marker getEntry(int index) {
        // Throws for an index outside 0..getEntryCount()-1.
        return (Marker)entries.get(index);
    }

    /**
     * Methode zum Auslesen der Anzahl von Einträgen
     * @return Anzahl der Einträge in Zelle
     */
    public int getEntryCount() {
        return entries.size();
    }


    public void setValue(double v) {
        value = v;
    }
}
