/*
 * Builds a new objective function from the points returned by the owner's loadLegend and installs
 * it in both the dialog and its settings. The distinct non-NaN y values of those points form the
 * class grid, and their smallest and largest y give the range. The level fields, class combo and
 * chart are then refreshed to match.
 */
package app.dialog;

import app.math.Point3d;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import contour.PiecewiseCurve;

/**
 * Creates a piecewise function from the loaded legend values.
 */
class BuildFunctionAction implements ActionListener {
    final GeoFactorDialog owner;

    BuildFunctionAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      if(!owner.updating) { return; }
      Vector<Point3d> values=owner.loadLegend();
      if(values==null) { return; }
      double lmin=1E33,lmax=-1E33;
      Vector<Double> doubleGrid=new Vector<Double>();
      int size=values.size();
      int gridSize=0;
      int index=0;
      // Collects y values that are distinct within 1e-6 and tracks their extremes. For y values 1,
      // 2, 2.0000001 and NaN, the grid is {1, 2} and the range is 1 to 2. If every y is NaN, the
      // grid stays empty and the bounds keep their starting values.
      for(int i=0;i<size;i++){
        if(!Double.isNaN(values.get(i).y)){
          boolean found=false;
          if(!doubleGrid.isEmpty()){
            gridSize=doubleGrid.size();
            for(int j=0;j<gridSize;j++){
              if(Math.abs(values.get(i).y-doubleGrid.get(j).doubleValue())<0.000001){
                found=true;
                break;
              }
            }
            if(!found){
              doubleGrid.add(Double.valueOf(values.get(i).y));
            }
          } else{
            doubleGrid.add(Double.valueOf(values.get(i).y));
          }
          if(values.get(i).y>lmax){ lmax=values.get(i).y; }
          if(values.get(i).y<lmin){ lmin=values.get(i).y; }
        }
      }
      PiecewiseCurve f=new PiecewiseCurve(doubleGrid.size(),lmin,lmax,values);
      owner.settings.objectiveFunction=f;
      owner.settings.objectiveMode=true;
      owner.objectiveFunction=f;
      // Updating is cleared while the fields and the combo are set, so handlers that check it
      // return early. For that reason the class index and highlight are set here by hand
      // afterwards.
      owner.updating=false;
      owner.levelCount=owner.settings.objectiveFunction.getGridSize();
      owner.levelCountField.setText(Integer.toString(owner.levelCount));
      owner.minRangeField.setText(GeoFactorDialog.numberFormat.format(owner.settings.objectiveFunction.getLower()));
      owner.maxRangeField.setText(GeoFactorDialog.numberFormat.format(owner.settings.objectiveFunction.getUpper()));
      owner.rebuildLevels();
      owner.updatePointsLabel();
      owner.classIdCombo.setSelectedItem(Integer.valueOf(1));
      owner.updating=true;
      owner.classIndex=0;
      owner.chartPanel.setHighlightIndex(owner.classIndex);
      owner.chartPanel.setShowMarkers(true);
      owner.chartPanel.repaint();
    }
}
