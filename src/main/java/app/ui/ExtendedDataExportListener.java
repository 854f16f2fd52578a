/*
 * Writes attribute values of the profiles in MainApp.boreholes to a file chosen in a save dialog
 * filtered to ebid. Nothing is written if the dialog returns null or MainApp.bidColumnsAlt is
 * null. The header row and every data row are tab-separated, with no trailing tab.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.ui2.FileDialogs;
import app.ui2.PolygonSet;

class ExtendedDataExportListener implements ActionListener
{
  final MainFrame owner;

  ExtendedDataExportListener(MainFrame owner)
  {
    this.owner =  owner;
  }

  /**
   * Writes a tab-separated file with the alternative column header and one row per profile in the
   * boreholes table.
   */
  public void actionPerformed(ActionEvent e)
  {
    Vector v1 = new Vector();
    Vector v2 = new Vector();
    v1.add(new String(MainApp.localize("Erweiterte Stammdaten *.ebid")));
    v2.add(new String("ebid"));
    String result = FileDialogs.saveFile(MainApp.localize("Erweiterte Stammdaten speichern"), v1, v2);
    String[] header = MainApp.bidColumnsAlt;

    if(header != null && result != null)
    {
      PrintWriter quabebex = null;
      try
      {
        Vector bounds = MainApp.getBoundsPolygon();
        if(bounds != null)
        {
          new PolygonSet(bounds);
        }

        // FileWriter replaces any existing file at the chosen path.
        quabebex = new PrintWriter(new BufferedWriter(new FileWriter(result)));
        Hashtable trans = MainApp.boreholes;

        for (int i = 0; i < header.length; i++)
        {
          quabebex.print(header[i]);
          if(i < (header.length - 1)) quabebex.print("\t");
        }

        quabebex.println();

        // Rows follow the Hashtable's enumeration order, which is not sorted.
        Enumeration en = trans.elements();
        QuabebexProfile profile = null;
        String values[] = null;

        while (en.hasMoreElements())
        {
          profile = (QuabebexProfile) en.nextElement();
          values = profile.getAttributeValues();
          String vs = null;

          // A profile whose getAttributeValues returns null produces no row at all.
          if(values != null)
          {
            // Each row has exactly header.length fields. Extra values are dropped, and missing or
            // null values become empty. For example, a 5-column header with 3 values gives the 3
            // values, then two empty fields, joined by 4 tabs.
            for (int i = 0; i < header.length; i++)
            {
              vs = (i < values.length) ? values[i] : null;

              if (vs != null)
                quabebex.print(vs);
              else
                quabebex.print("");

              if(i < (header.length - 1)) quabebex.print("\t");
            }
            quabebex.println();
          }
        }

        quabebex.flush();
        quabebex.close();
      }
      catch (Exception ex)
      {
        // On failure the partly written file is closed and left on disk.
        if(quabebex != null) quabebex.close();
        System.out.println("Error writing *.ebid !");
        ex.printStackTrace();
      }
    }
  }
}
