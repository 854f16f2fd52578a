/*
 * Lets the user pick a text file of time-series data, loads it into the layer's attributeModel and
 * shows it in a new sortable table window, replacing any window opened before. The new ListTable
 * is stored in layer.selectionTable and the window in layer.secondaryFrame. Other listeners that
 * use those fields then see the loaded data.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import app.MainApp;
import app.ui2.ArrayTableModel;
import app.ui2.FileDialogs;
import app.ui2.ListTable;
import contour.DataTable;

/*
 * Callback for menu "Load time series data"
 */


class LoadTimeSeriesListener implements ActionListener {

    final         ShapefileLayer  layer;
    
    LoadTimeSeriesListener(ShapefileLayer parent) { layer = parent;  }

    @Override
    public void actionPerformed(ActionEvent ev) {

            Vector ext = new Vector();
            Vector desc = new Vector();
            ext.add(new String(MainApp.localize("Zeitreihen-Daten *.TXT")));
            desc.add(new String("TXT"));
            String thermoFile = FileDialogs.openFile(MainApp.localize("Zeitreihen-Daten laden"), ext,
            													desc  );
            // When no file name comes back, the layer and its windows are left unchanged.
            if (thermoFile != null) {
                layer.attributeModel = new DataTable(thermoFile);

    	        // The old window is disposed before its reference is replaced, so only one such
    	        // frame stays open per layer.
    	        if (layer.secondaryFrame != null) {
    	            layer.secondaryFrame.dispose();
    	        }
    	        layer.secondaryFrame = new JFrame(layer.getName() + " "+MainApp.localize("SHP-Datei"));
    	  	  		 layer.secondaryFrame.setIconImage(MainApp.mainWindow.iconImage);

    	  	  		 // The table model is built from the header and data rows that the DataTable
    	  	  		 // read from the file.
    	  	  		 ArrayTableModel atm = new ArrayTableModel(layer.attributeModel.getHeader(), layer.attributeModel.getData());

    	  	  		 layer.selectionTable = new ListTable( atm);
    	  	    	
    	             JScrollPane sc = new JScrollPane(layer.selectionTable );
    	             layer.selectionTable.setAutoCreateRowSorter(true);

    	             layer.secondaryFrame.getContentPane().add(sc);
    	             layer.secondaryFrame.pack();

    	            layer.secondaryFrame.setLocationRelativeTo(MainApp.mainFrame);
    	            layer.selectionTable.setColumnSelectionAllowed(true);
    	            layer.secondaryFrame.pack();
    	            layer.secondaryFrame.setVisible(true);
    	            layer.secondaryFrame.toFront();

            }

    } 

}
