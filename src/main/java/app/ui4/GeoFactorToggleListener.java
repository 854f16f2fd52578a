package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import contour.PiecewiseCurve;

class GeoFactorToggleListener implements ActionListener {
    final GeofactorPanel owner;

    GeoFactorToggleListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == owner.targetFunctionCheck) {
            // Nothing happens without a geofactor.
            if (owner.geofactor == null) {
                return;
            }
            if (owner.targetFunctionCheck.isSelected()) {
                owner.setTargetMode(true);
                // The score function is built only on the first enable. Later toggles reuse it,
                // with any edited points.
                if (owner.scoreFunction == null) {
                    owner.scoreFunction = new PiecewiseCurve();
                    owner.mode = 1;
                    double minValue = 0.0;
                    double maxValue = 1.0;
                    // If either range field does not parse, both fall back to 0..1 and both fields
                    // are rewritten, so a bad max also resets a valid min.
                    try {
                        minValue = Double.parseDouble(owner.minValueField.getText());
                        maxValue = Double.parseDouble(owner.maxValueField.getText());
                    } catch (Exception ex) {
                        minValue = 0.0;
                        maxValue = 1.0;
                        owner.minValueField.setText("0");
                        owner.maxValueField.setText("1");
                    }
                    owner.scoreFunction.setRange(minValue, maxValue);
                    owner.scoreFunction.initLinear(owner.geofactor.getLegend(), true);
                    // A new function starts with 2 levels, class 1 and point 0 selected. It also
                    // drops the colour map and switches the settings to the gradient.
                    owner.levelCount = 2;
                    owner.levelCountField.setText("2");
                    owner.levelCountListener();
                    owner.classIdCombo.setSelectedItem((Object) Integer.valueOf(1));
                    owner.selectedLevel = 0;
                    owner.refreshSelectedValue();
                    owner.settings.colorMap = null;
                    owner.settings.useGradient = true;
                }
                // On every enable the settings point to the same scoreFunction object, so later
                // edits to it show up in settings.objectiveFunction.
                owner.settings.objectiveFunction = owner.scoreFunction;
                owner.settings.objectiveMode = true;
                owner.graph.setSelectedIndex(owner.selectedLevel);
                owner.graph.setShowMarkers(true);
                owner.graph.repaint();
            } else {
                // Turning off detaches objectiveFunction and objectiveMode but keeps scoreFunction
                // for the next enable.
                owner.setTargetMode(false);
                owner.settings.objectiveFunction = null;
                owner.settings.objectiveMode = false;
                owner.graph.setShowMarkers(false);
                owner.graph.repaint();
            }
        }
    }
}
