package app.ui;

import app.MainApp;
import app.GridLayout2;
import app.dialog.GridSaveDialog;
import app.model2.TinModelBuilder;
import app.ui2.BoundingBox;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui3.ViewPane;
import contour.ElevationGrid;
import profile.GeologicalUnit;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;
import java.awt.Frame;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class MainFrame extends JFrame implements ComponentListener, MouseListener {
    private JMenuItem decoupleItem;
    private JMenuItem copyMenuItem;
    private JMenuItem closeItem;
    final ViewPane owner;
    final Vector elements;
    final Frame ownerFrame;
    private boolean busy2 = false;
    JMenuItem helpMenuItem;
    private JMenuItem exportMenuItem2 = null;

    /**
     * Exports the surfaces of the active layer, the layers picked in the dialog and the model
     * units as grid files in one directory, then writes a TheModel.GSIPR project file that
     * references them. It needs an active layer; without one only a message dialog is shown.
     */
    void saveGridSurfaces() {
        if(MainApp.getActiveLayer() != null)
        {
            GridSaveDialog var2 = new GridSaveDialog( this.ownerFrame, MainApp.localize( "Schichtflaechen als Grids speichern"));
            // The range comes from the bounds of the active layer, whether it is a TIN or a height
            // grid. For any other layer type it stays null and the dialog gets no range.
            BoundingBox var5 = null;

            if( MainApp.getActiveLayer() != null )
            {
                if( MainApp.getActiveLayer() instanceof TinViewObject )
                    var5 = ((TinViewObject) MainApp.getActiveLayer()).getTin().getBounds();
                if( MainApp.getActiveLayer() instanceof HeightGridLayer)
                    var5 = ((HeightGridLayer) MainApp.getActiveLayer()).getData().getSurface().getBounds();
            }

            if( var5 != null )
                var2.setRange( var5 );
            else
                System.out.println("Range3d == null");

            // narrow the range to the current view extent when one is set
            if( MainApp.viewBounds.xMin < 1E32 && var5 != null )
            {
                // Only x and y are taken from the view extent. The z limits still come from the
                // layer bounds.
                BoundingBox viewRange = new BoundingBox((float) MainApp.viewBounds.xMin, (float) MainApp.viewBounds.yMin, var5.zMin, (float) MainApp.viewBounds.xMax, (float) MainApp.viewBounds.yMax, var5.zMax);
                var2.setRange(viewRange);
            }

            var2.showDialog();
            ElevationGrid var8 = null;
            ElevationGrid var10 = null;
            Vector var9 = new Vector();
            Vector var11 = new Vector();

            // Any result other than "OK" does nothing, so no files are written.
            if( var2.getResult().compareTo("OK") == 0 )
            {
                setBusy(true);
                // If there are no elements, nothing is exported even though the dialog was
                // accepted.
                if( elements.size() > 0 )
                {
                    if( MainApp.getActiveLayer() != null && var2.isDtmSelected() )
                    {
                        // Two identical grids are filled from the active layer. var10 is saved as
                        // DTM_GRID, and var8 is kept for the top fill and the unit grids further
                        // down.
                        var8 = GeometryUtil.createGrid(var2.getCellSize(), var2.getLowerLeft(), var2.getUpperRight(), 1E33F);
                        var10 = GeometryUtil.createGrid(var2.getCellSize(), var2.getLowerLeft(), var2.getUpperRight(), 1E33F);

                        if( MainApp.getActiveLayer() instanceof TinViewObject )                            {
                            ((TinViewObject) MainApp.getActiveLayer()).getTin().fillGrid(var8);
                            ((TinViewObject) MainApp.getActiveLayer()).getTin().fillGrid(var10);
                        }
                        if( MainApp.getActiveLayer() instanceof HeightGridLayer )
                        {
                            ((HeightGridLayer) MainApp.getActiveLayer()).getData().getSurface().fillGrid(var8);
                            ((HeightGridLayer) MainApp.getActiveLayer()).getData().getSurface().fillGrid(var10);
                        }
                        System.out.println("DGM belegt");
                        String var4 = var2.getDirectory() + System.getProperty("file.separator") + "DTM_GRID." + var2.getFormat();
                        File var12 = new File(var4);

                        // An existing file is kept unless overwrite is chosen. The skip is only
                        // printed.
                        if(var12.exists() && !var2.isOverwrite())
                            System.out.println("DTM Grid not saved :" + var4);
                        else
                        {
                            try
                            {
                                var10.save(var4, var2.getFormat());
                            } catch (Exception var7) {
                                System.out.println("Error writing Grid: " + var4);
                            }
                        }
                    }
                    // The grid is created once before the loop, so each selected layer is filled
                    // into a grid that already holds the values of the layers before it.
                    if( var2.getSelectedLayers().size() > 0 )
                    {
                        var10 = GeometryUtil.createGrid(var2.getCellSize(), var2.getLowerLeft(), var2.getUpperRight(), 1E33F);
                        String var25 = null;
                        for( int var13 = 0; var13 < var2.getSelectedLayers().size(); ++var13) {
                            if( var2.getSelectedLayers().get(var13) instanceof TinViewObject ) {
                                var25 = ((TinViewObject) var2.getSelectedLayers().get( var13)).getName();
                                ((TinViewObject) var2.getSelectedLayers().get(var13)).getTin().fillGrid(var10);
                            }
                            if ( var2.getSelectedLayers().get(var13 ) instanceof HeightGridLayer ) {
                                var25 = ((HeightGridLayer) var2.getSelectedLayers().get(var13)).getName();
                                ((HeightGridLayer) var2.getSelectedLayers().get(var13)).getData().getSurface().fillGrid(var10);
                            }

                            // Slashes are replaced so a layer name cannot add directory levels to
                            // the file path.
                            if(var25 != null)
                                var25 = var25.replace('/', '_');
                            else
                                var25 = "?";
                            String var15 = var2.getDirectory() + System.getProperty("file.separator") + var25 + "." + var2.getFormat();
                            // var9 and var11 are parallel lists: entry i of each gives the name
                            // and path of one selected layer. Both are added even when the file
                            // was not written.
                            var9.add(var25);
                            var11.add(var15);
                            File var16 = new File(var15);

                            if(var16.exists() && !var2.isOverwrite())
                                System.out.println( var25 + " Grid not saved :" + var15);
                            else {
                                try {
                                    var10.save(var15, var2.getFormat());
                                } catch (Exception var6) {
                                    System.out.println("Error writing Grid: " + var15);
                                }
                            }
                        }
                    }
                    if (var2.getBoundaryLayer(true) != null)
                    {
                        // If a DTM grid was made, the top boundary is filled into that same grid,
                        // so var8 then holds DTM values overlaid by the top surface.
                        if( var8 == null )
                            var8 = GeometryUtil.createGrid(var2.getCellSize(), var2.getLowerLeft(), var2.getUpperRight(), 1E33F);
                        if( var2.getBoundaryLayer( true) instanceof TinViewObject )
                            ((TinViewObject) var2.getBoundaryLayer(true)).getTin().fillTopGrid(var8);
                        if( var2.getBoundaryLayer( true) instanceof HeightGridLayer )
                            ((HeightGridLayer) var2.getBoundaryLayer(true)).getData().getSurface().fillTopGrid(var8);
                        System.out.println("Top belegt");
                    }
                    // Cleared so that the base grid passed on to the units stays null unless a
                    // base boundary layer is chosen.
                    var10 = null;
                    if( var2.getBoundaryLayer( false) != null)
                    {
                        var10 = GeometryUtil.createGrid(var2.getCellSize(), var2.getLowerLeft(), var2.getUpperRight(), 1E33F);
                        if( var2.getBoundaryLayer(false) instanceof TinViewObject )
                            ((TinViewObject) var2.getBoundaryLayer(false)).getTin().fillGrid(var10);
                        if( var2.getBoundaryLayer(false) instanceof HeightGridLayer)
                            ((HeightGridLayer) var2.getBoundaryLayer(false)).getData().getSurface().fillGrid(var10);
                        System.out.println("Base belegt");
                    }
                    // Units are collected in the order of the project's unit names. For each name
                    // only the first element whose name matches, ignoring case, is taken. Elements
                    // that are not in the project are left out.
                    Vector var16 = new Vector();
                    if( TinModelBuilder.getProject() != null )
                    {
                        Vector var17 = TinModelBuilder.getProject().getUnitNames();
                        for(int var18 = 0; var18 < var17.size(); ++var18)
                        {
                            String var26 = (String)var17.get( var18);

                            for(int var14 = 0; var14 < elements.size(); ++var14)
                            {
                                Layer var29 = (Layer)elements.get( var14 );

                                if( var29 instanceof GeologicalUnit)
                                {
                                    GeologicalUnit var21 = (GeologicalUnit)var29;
                                    if( var21.getName().compareToIgnoreCase(var26) == 0 )
                                    {
                                        var16.add(var21);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The project file is written only if at least one unit matched. Its fixed
                    // name is written without the overwrite check used for the grids.
                    if( var16.size() > 0 )
                    {
                        try
                        {
                            String var27 = var2.getDirectory() + System.getProperty("file.separator") + "TheModel.GSIPR";
                            PrintWriter var28 = new PrintWriter(new BufferedWriter(new FileWriter(var27)));
                            var28.println(MainApp.xmlHeader);
                            var28.println("<SubsurfaceViewer>");
                            MainApp.writeSettingsXml(var28);
                            if( var9.size() > 0 )
                            {
                                for(int var30 = 0; var30 < var9.size(); ++var30)
                                {
                                    String var32 = ((String)var9.get( var30)).replace('/', '_');
                                    String var33 = (String)var11.get( var30);
                                    var28.println("<GRIDVIEWOBJECT NAME=\"" + var32 + "\"  URL=\"file://" + var33 + "\"  > ");

                                    GridLayout2 var22 = new GridLayout2();
                                    var22.writeXml(var28);
                                    var28.println("</GRIDVIEWOBJECT>");
                                }
                            }
                            for(int var31 = 0; var31 < var16.size(); ++var31) {
                                GeologicalUnit var34 = (GeologicalUnit)var16.get( var31);
                                String var36 = var34.getName().replace('/', '_');
                                // The NAME attribute keeps the original unit name, but the file
                                // names use the underscored form.
                                var28.println("<SCHICHTOBJECT NAME=\"" + var34.getName() + "\">");
                                int var39 = TinModelBuilder.getProject().getUnitType(var34.getName() );

                                // Units of type 0 take their base and top grids from the DTM and
                                // boundary grids when the DTM is selected. All other units compute
                                // their own grids from the dialog's cell size and corners.
                                if( var2.isDtmSelected() && var39 == 0)
                                {
                                    var34.saveSurfaceGrids(var8, var10, var2.getDirectory() + System.getProperty("file.separator"), var2.getFormat());
                                    // These paths must match the names saveSurfaceGrids writes:
                                    // <name>_B and <name>_T with the chosen format, in the chosen
                                    // directory.
                                    String var40 = var34.getName().replace('/', '_');
                                    String var41 = var2.getDirectory() + System.getProperty("file.separator") + var40 + "_B." + var2.getFormat();
                                    var28.println("<BASEGRID>");
                                    var28.println("<GRID URL=\"file://" + var41 + "\"/>");
                                    var28.println("</BASEGRID>");
                                    var41 = var2.getDirectory() + System.getProperty("file.separator") + var40 + "_T." + var2.getFormat();
                                    var28.println("<TOPGRID>");
                                    var28.println("<GRID URL=\"file://" + var41 + "\"/>");
                                    var28.println("</TOPGRID>");
                                }
                                else
                                {
                                    String var40 = var34.getName().replace('/', '_');
                                    String var24 = var2.getDirectory() + System.getProperty("file.separator") + var40 + "_TH." + var2.getFormat();
                                    Point2D.Double var20 = new Point2D.Double(var2.getLowerLeft().x, var2.getLowerLeft().y);
                                    Point2D.Double var23 = new Point2D.Double(var2.getUpperRight().x, var2.getUpperRight().y);
                                    // The _TH thickness grid is written without the existence
                                    // check and gets no entry in the project file.
                                    var34.createThicknessGrid(var2.getCellSize(), var20, var23).save(var24, var2.getFormat());
                                    var24 = var2.getDirectory() + System.getProperty("file.separator") + var40 + "_B." + var2.getFormat();
                                    File var38 = new File(var24);

                                    // The BASEGRID and TOPGRID entries are written only when the
                                    // grid was saved, so an existing file that is skipped gets no
                                    // reference in the project file.
                                    if(var38.exists() && !var2.isOverwrite())
                                        System.out.println("Grid not saved :" + var24);
                                    else
                                    {
                                        try
                                        {
                                            Point2D.Double var42 = new Point2D.Double(var2.getLowerLeft().x, var2.getLowerLeft().y);
                                            Point2D.Double var43 = new Point2D.Double(var2.getUpperRight().x, var2.getUpperRight().y);
                                            var34.saveBaseGrid(var2.getCellSize(), var42, var43, var24, var2.getFormat() );
                                            var28.println("<BASEGRID>");
                                            var28.println("<GRID URL=\"file://" + var24 + "\"/>");
                                            var28.println("</BASEGRID>");
                                        } catch (Exception var6) {
                                            System.out.println("Error writing Grid: " + var24 );
                                        }
                                    }
                                    var24 = var2.getDirectory() + System.getProperty("file.separator") + var40 + "_T." + var2.getFormat();
                                    var38 = new File(var24);
                                    if(var38.exists() && !var2.isOverwrite())
                                        System.out.println("Grid not saved :" + var24);
                                    else
                                    {
                                        try
                                        {
                                            Point2D.Double var44 = new Point2D.Double(var2.getLowerLeft().x, var2.getLowerLeft().y);
                                            Point2D.Double var45 = new Point2D.Double(var2.getUpperRight().x, var2.getUpperRight().y);
                                            var34.saveTopGrid(var2.getCellSize(), var44, var45, var24, var2.getFormat());
                                            var28.println("<TOPGRID>");
                                            var28.println("<GRID URL=\"file://" + var24 + "\"/>");
                                            var28.println("</TOPGRID>");
                                        }
                                        catch (Exception var6)
                                        {
                                            System.out.println("Error writing Grid: " + var24);
                                        }
                                    }
                                }
                                var28.println("</SCHICHTOBJECT>");
                                // Flushed after each unit so that every finished SCHICHTOBJECT is
                                // on disk even if a later unit fails.
                                var28.flush();
                            }
                            var28.println("</SubsurfaceViewer>");
                            var28.close();
                        }
                        catch( FileNotFoundException var19 )
                        {
                            var19.printStackTrace();
                            System.out.println(var19);
                        }
                        catch( IOException var19 )
                        {
                            var19.printStackTrace();
                            System.out.println(var19);
                        }
                    }
                }
                setBusy(false);
            }
        }
        else
            JOptionPane.showMessageDialog( this.ownerFrame, MainApp.localize( "Kein DGM definiert: Funktion benoetigt DGM Definition"), MainApp.localize( "Funktion nicht moeglich"), 0);
    }

    /**
     * Asks for a project file and writes the settings plus every GeologicalUnit in var1 as XML.
     */
    void saveProject(Vector var1) {
        Object var2 = null;
        Vector var3 = new Vector();
        Vector var4 = new Vector();
        var3.add(new String(MainApp.localize( "Projekt *.GSIPR")));
        var4.add(new String("GSIPR"));
        String var5 = FileDialogs.saveFile(MainApp.localize( "Projekt speichern"), var3, var4, MainApp.mainWindow);

        // The display flags are set on every unit before the dialog result is checked, so they
        // change even when the user cancels.
        if(var1.size() > 0)
            for (int var7 = 0; var7 < var1.size(); ++var7)
                if(var1.get( var7 ) instanceof GeologicalUnit )
                    ((GeologicalUnit) var1.get(var7)).setDisplayFlags(false, true, true);

        if (var5 != null) {
            this.setBusy(true);

            try {
                PrintWriter var8 = new PrintWriter(new BufferedWriter(new FileWriter(var5)));
                var8.println( MainApp.xmlHeader);
                var8.println("<GSI3DPROJECT>");
                MainApp.writeSettingsXml(var8);
                if(var1.size() > 0)
                {
                    float var9 = var1.size() / 100;
                    for (int var10 = 0; var10 < var1.size(); ++var10)
                    {
                        this.setProgress((int)(var10 * var9));
                        Layer var6 = (Layer)var1.get( var10);
                        // Other layer types are skipped but still count toward the progress index.
                        if(var6 instanceof GeologicalUnit)
                            var6.writeXml(var8);
                    }
                }
                var8.println("</GSI3DPROJECT>");
                var8.close();
                this.setProgress(0);
            } catch (FileNotFoundException var11) {
                System.out.println(var11);
            } catch (IOException var12) {
                System.out.println(var12);
            }
            this.setBusy(false);
        }
    }

    /**
     * Like saveProject, but each unit is written with writeObject against the TIN of the active
     * layer.
     */
    void saveProjectWithUnits(Vector var1) {
        Vector var2 = new Vector();
        Vector var3 = new Vector();
        var2.add(new String(MainApp.localize( "Projekt *.GSIPR")));
        var3.add(new String("GSIPR"));
        String var4 = FileDialogs.saveFile(MainApp.localize( "Projekt speichern"), var2, var3, MainApp.mainWindow);

        // As in saveProject, the flags are set before the dialog result is checked.
        if(var1.size() > 0)
            for (int var6 = 0; var6 < var1.size(); ++var6)
                if(var1.get( var6 ) instanceof GeologicalUnit)
                    ((GeologicalUnit) var1.get(var6)).setDisplayFlags(false, true, true);
        if (var4 != null) {
            this.setBusy(true);
            try
            {
                PrintWriter var7 = new PrintWriter(new BufferedWriter(new FileWriter(var4)));
                var7.println( MainApp.xmlHeader);
                var7.println("<GSI3DPROJECT>");
                MainApp.writeSettingsXml(var7);
                if(var1.size() > 0)
                {
                    float var8 = var1.size() / 100;
                    for(int var9 = 0; var9 < var1.size(); ++var9)
                    {
                        GeologicalUnit var10;
                        this.setProgress((int)(var9 * var8));
                        Layer var5 = (Layer)var1.get( var9 );
                        if(var5 instanceof GeologicalUnit )
                        {
                            var10 = (GeologicalUnit)var5;
                            // If the active layer is not a TIN, no units are written and the file
                            // holds only the header and the settings.
                            if( MainApp.getActiveLayer() instanceof TinViewObject)
                            {
                                System.out.println("Save corrected unit " +var10.getName());
                                var10.writeObject(var7, ((TinViewObject)MainApp.getActiveLayer()).getTin() );
                            }
                        }
                    }
                }
                var7.println("</GSI3DPROJECT>");
                var7.close();
                this.setProgress(0);
            }
            catch( FileNotFoundException var11 )
            {
                System.out.println(var11);
            }
            catch( IOException var12 )
            {
                System.out.println(var12);
            }
            this.setBusy(false);
        }
    }
}
