/*
 * Handles an export action: it asks the owning model for an elevation grid, shows a save dialog
 * offering several raster formats, and writes the grid to the chosen file. The format is taken
 * from the file name's extension.
 */
package app.voxel.io;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import contour.ElevationGrid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class ExportListener implements ActionListener {
  final VoxelModel owner;  
  
  ExportListener(VoxelModel m) {
    owner=m;
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
        ElevationGrid grid=owner.createGridMap();
        if(grid==null){
            System.out.println("Could not build grid");
            return;
        }                      
        // filter and suffixes are parallel lists: each entry of suffixes is the extension for the
        // description at the same index, so entries must be added in pairs.
        Vector filter=new Vector();
        Vector suffixes=new Vector();
        String title;                    
        filter.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
        suffixes.add(new String("GRD"));                        
        filter.add(new String(MainApp.localize("GeoObject Grid *.RST")));
        suffixes.add(new String("RST"));
        filter.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
        suffixes.add(new String("BGRID"));
        filter.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
        suffixes.add(new String("BGF"));
        filter.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
        suffixes.add(new String("ASC"));
        title=MainApp.localize("Raster speichern als")+":";                      
        String filename=FileDialogs.saveFile(title,filter,suffixes,MainApp.mainFrame);
        if(filename!=null){
            // The format passed to save is the extension of the name returned by the dialog, not
            // an index into the filter list.
            String type=FileNameUtils.getExtension(filename);
            grid.save(filename,type);
        }
  } // end method
 } // end class
