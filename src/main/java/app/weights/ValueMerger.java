package app.weights;

import app.GeoFactorLayout;
import app.math.Point3d;
import app.ui2.PolygonSet;
import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import profile.GridView;

/**
 * Merges criterion layers into one weighted grid
 */
public class ValueMerger {

  //***********************************************************************
  //* merge()
  //***********************************************************************
  public static GridView merge(String title, GridView[] base_grids, double weight[], PolygonSet pathGroup,
          String grid_combination_method, double grids_lowest_values[], double grids_highest_values[], 
          boolean nandata_where_nodata) {

    GridView merged_grid = new GridView(title);
    
    // peforms layer combination for a given resolution
    int n = base_grids[0].getGrid().getRawValues().length;

    double x_min = base_grids[0].getGrid().getOriginX();
    double y_min = base_grids[0].getGrid().getOriginY();
    float s = base_grids[0].getGrid().getCellSize();
    int columns = base_grids[0].getGrid().getXCoords().length;

    // Working copy of all layers. Cells outside pathGroup are set to 1E33F, the no-data marker
    // tested below as > 1e32.
    float a[][] = new float[base_grids.length][n];

    Point3d pos = new Point3d();

    boolean include_cell;

    for (int i = 0; i < base_grids.length; i++) {

      float z[] = base_grids[i].getGrid().getRawValues();

      for (int j = 0; j < z.length; j++) {

        /**
         * We have to remove the cell that are not relevant for the study area
         */

        include_cell = true;

        // With no pathGroup every cell is kept.
        if (pathGroup != null) {

          include_cell = false;

          // retrieves map coords for this cell
          pos.x = x_min + ((j % columns) * s);
          pos.y = y_min + ((j / columns) * s);
          pos.z = 0d;

          if (pathGroup.contains(pos.x, pos.y)) {
            include_cell = true;
          }
        }

        if (include_cell) {
          a[i][j] = z[j];
        } else {
          a[i][j] = 1E33F;
        }

      }

    }

    float hyp[] = new float[n];

    for (int j = 0; j < n; j++) {

      hyp[j] = 0;
      
      boolean goNext = false;
      
      int nanC = 0; // count the grids having nan data (very high value)
      float wSum = 0f; // the sum of the weights of the block of concerned cells
      
      for (int i = 0; i < base_grids.length; i++) {
        
        float val = a[i][j];
        
        // Values above 1e32 count as no data, whether they come from the source grid or from the
        // masking above.
        if (val>1e32) {
          
          if (nandata_where_nodata)
          {
            // If a grid has a nan data on a active cell, the resulting grid's data is forced to nan data
            hyp[j] = val;
            goNext=true;
          }
          else
          {
            // Weight of a missing layer is collected here and shared among the other layers below.
            wSum += weight[i];
            nanC++;
          }
        }
        else
        {
          float v = 0;

          switch (grid_combination_method) {
            case "low":
              // uses A value to weight layer
              v = (float) (val / grids_lowest_values[i]);
              break;
            case "high":
              // uses A value to weight layer
              v = (float) (val / grids_highest_values[i]);
              break;
            default:
              // normalizes values within range to weight layer
              v = (float) ((val - grids_lowest_values[i]) / (grids_highest_values[i] - grids_lowest_values[i]));
              break;
          }

          hyp[j] += weight[i] * v;
        }
      }
      
      if (goNext)
      {
        // Replaces any partial sum, so a forced no-data cell holds exactly 1E33F.
        hyp[j] = 1E33F;
      }
      // dealing with NaN data automatically
      else if (!nandata_where_nodata)
      {
        // let's redistribute the nan data weights among the other grids
        int nNoNanData = base_grids.length - nanC;
        // Every layer is missing here, so the cell becomes no data.
        if (nNoNanData==0) hyp[j] = 1E33F;
        else
        {
          // Example: weights 0.5, 0.3 and 0.2 with only the first missing give wSum 0.5 and
          // redistW 0.25. The others then count as 0.3 + 0.25 and 0.2 + 0.25, on top of what the
          // first loop added.
          float redistW = wSum / (float)nNoNanData;

          // we give the same amount of weight to the grid having no nan data
          for (int k=0; k<base_grids.length; k++)
          {
            float val = a[k][j];
            
            if (val<1e32)
            {
              float v = 0;

              // normalizes values within range to weight layer
              switch (grid_combination_method) {
                case "low":
                  // uses A value to weight layer
                  v = (float) (val / grids_lowest_values[k]);
                  break;
                case "high":
                  // uses A value to weight layer
                  v = (float) (val / grids_highest_values[k]);
                  break;
                default:
                  v = (float) ((val - grids_lowest_values[k]) / (grids_highest_values[k] - grids_lowest_values[k]));
                  break;
              }

              hyp[j] += redistW * v;
            }
            
          }
        }
      }

    }

    ElevationGrid grid = new ElevationGrid(
            base_grids[0].getGrid().getXCoords(),
            base_grids[0].getGrid().getYCoords(),
            x_min,
            y_min,
            hyp, false);

    GeoFactorLayout layer_style = new GeoFactorLayout();
    layer_style.geoType = 1;
    layer_style.setRange(grid.getMinZ(), grid.getMaxZ());
    layer_style.decisionMode = true;
    layer_style.locked = false;

    merged_grid.setGrid(grid);
    // The same grid object serves as both the primary and the secondary grid.
    merged_grid.setSecondaryGrid(grid);
    merged_grid.setSettings((Object) layer_style);
    merged_grid.setLegend(new PointDataStatistics(grid.getRawValues()));

    return merged_grid;
  }

}
