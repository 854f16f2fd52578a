/*
 * Parses the add-points text field into new nodes for the dialog's objective function. Each parsed
 * number becomes the x of a point whose y is the grid value of the class chosen in the class
 * combo, or NaN when no class is chosen. A single number goes to addPoint, and several go to
 * addPoints in one call.
 */
package app.dialog;

import app.math.Point3d;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import contour.PiecewiseCurve;

/**
 * Adds the values typed into the add-points field.
 */
class AddPointsAction implements ActionListener {
    final GeoFactorDialog owner;

    AddPointsAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
      // Does nothing while the owner's updating flag is cleared, as BuildFunctionAction and
      // ProposalAction do while they rewrite the dialog.
      if(!owner.updating) { return; }
      if(owner.objectiveFunction==null) {
        owner.objectiveFunction=new PiecewiseCurve();
      }
      double fixedClass=Double.NaN;
      if(owner.classIdCombo.getSelectedItem()==null){
        fixedClass=Double.NaN;
      } else {
        // Combo items are 1-based class numbers, so item 3 reads grid entry 2.
        int ind=((Integer)owner.classIdCombo.getSelectedItem()).intValue()-1;
        fixedClass=((Double) owner.objectiveFunction.getGrid().get(ind)).doubleValue();
      }
      // Spaces are removed before splitting, and split drops trailing empty strings, so "3,"
      // yields one element and takes the single-point path.
      String txt=owner.addPointsField.getText().replace(" ","");
      String[] elements=txt.split(",");
      if(elements.length==1){
        if (elements[0].equals("")){ return; }
        double val=Double.NaN;
        try{
          val=Double.parseDouble(elements[0]);
        } catch(NumberFormatException eX){
          owner.updatePointsLabel();
          return;
        }
        Point3d p=new Point3d(val,fixedClass,0);
        owner.addPoint(p);
      } else{
        Vector<Double> doubleElements=new Vector<Double>();
        int size=elements.length;
        // Entries that fail to parse are skipped, so "1.5,x,2" adds points at 1.5 and 2.
        for(int i=0;i<size;i++){
          try{
               doubleElements.add(Double.valueOf(new Double(Double.parseDouble(elements[i])).doubleValue()));
          } catch(NumberFormatException eX){
          }
        }
        if(doubleElements.isEmpty()){
          owner.updatePointsLabel();
          return;
        }
        Vector<Point3d> points=new Vector<Point3d>();
        size=doubleElements.size();
        for(int i=0;i<size;i++){
          Point3d p=new Point3d(doubleElements.get(i).doubleValue(),fixedClass,0);
          points.add(p);
        }
        owner.addPoints(points);
      }
    }
}
