/*
 * Runs an inverse-distance-weighted interpolation when its action fires. It copies the dialog's
 * points into Point3d values and sizes a grid from the dialog's corners and cell size. It passes
 * these, with the dialog's point limit, power and trend setting, to GridInterpolator.idwGrid2D. It
 * then wraps the first returned array in an ElevationGrid and saves it to the output path the
 * dialog chooses. Status becomes OK only when a result came back.
 */
package app.idw;

import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.FileNameUtils;
import contour.ElevationGrid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class IdwCalcListener implements ActionListener
{
    final GridDialog owner;
    IdwCalcListener(GridDialog owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
        System.out.println("Start IDW-calculation");
        Point3d[] points = new Point3d[owner.points.size()];
        for(int i = 0;i<points.length;i++)
        {
            points[i] = new Point3d(owner.points.get(i).x,owner.points.get(i).y,owner.points.get(i).z);
        }
        // The truncating cast plus one counts nodes on both edges: a span of 10 with cell 2.5
        // gives 4+1 = 5 columns, while cell 3 gives 3+1 = 4.
        int dimx = (int)((owner.getMaxCorner().x-owner.getMinCorner().x)/owner.getCellSize())+1;
        int dimy = (int)((owner.getMaxCorner().y-owner.getMinCorner().y)/owner.getCellSize())+1;
        Vector<double[]> result = null;
        try
        {
            int max_points = (int)owner.maxPointsListener.getValue();
            System.out.println("max number of points = "+max_points);
            double power = owner.powerListener.getValue();
            owner.progressBar.setStringPainted(true);
            result = GridInterpolator.idwGrid2D(points,owner.getMinCorner().x,owner.getMinCorner().y,owner.getCellSize(),owner.getCellSize(),dimx,dimy,max_points, power, owner.trendCheckBox.isSelected(), owner.progressBar);
        }catch(Exception ex){ex.printStackTrace();}
        // A failed or null interpolation returns here, before the file chooser, and leaves status
        // unchanged.
        if(result == null)
        {
             return;
        }
        ElevationGrid grid1 =new ElevationGrid(new BoundingBox(owner.getMinCorner().x,owner.getMinCorner().y,0.0,owner.getMaxCorner().x,owner.getMaxCorner().y,0.0),owner.getCellSize());
        grid1.setValues((double[])result.get(0));
        ElevationGrid grid2 = null;
        if(result.size()>1)
        {
            grid2 = new ElevationGrid(new BoundingBox(owner.getMinCorner().x,owner.getMinCorner().y,0.0,owner.getMaxCorner().x,owner.getMaxCorner().y,0.0),owner.getCellSize());
            grid2.setValues((double[])result.get(2));
        }
        // save file
        owner.chooseOutputFile();
        try
        {
            // The chosen path's extension also selects the format handed to save.
            String extension = FileNameUtils.getExtension(owner.getOutputPath());
            // Only these five extensions are written; any other path just prints a message.
            if((extension.compareToIgnoreCase("asc")==0)||(extension.compareToIgnoreCase("rst")==0)||(extension.compareToIgnoreCase("grd")==0)||(extension.compareToIgnoreCase("bgrid")==0)||(extension.compareToIgnoreCase("bgf")==0))
            {         
                System.out.println("Saving grid :"+owner.getOutputPath());
                grid1.save(owner.getOutputPath(),extension);
            }
            else
            {
                System.out.println("Invalide filename -> Extension must be asc,bgrid,bgf,grd or rst");
            }
        }catch(Exception ex){System.out.println("Error writing Grid !");}
       // Reached even when the extension is rejected or the write fails, since both cases only
       // print a message.
       owner.status = "OK";
    }
}
