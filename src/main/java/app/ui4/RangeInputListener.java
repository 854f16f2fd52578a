/*
 * Handles the rated-data check and the min and max score fields of the owning panel. Turning the
 * check on enables rated mode and scoredMode and sets the geofactor's and the settings' min and
 * max. These come from the fields when both hold a valid increasing pair, and otherwise from the
 * grid's Z range. An action from either score field copies a valid pair into the settings only.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.MathUtil;

class RangeInputListener implements ActionListener {
    final GeofactorPanel owner;

    RangeInputListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == owner.ratedDataCheck) {
            if (owner.ratedDataCheck.isSelected()) {
                owner.setRatedMode(true);
                // The grid's Z extent supplies the default range when a field is empty.
                double minValue = owner.geofactor.getGrid().getMinZ();
                double maxValue = owner.geofactor.getGrid().getMaxZ();
                double minRounded = minValue;
                double maxRounded = maxValue;
                // A value with a fractional part goes through MathUtil.round with 2 and a whole
                // value with 0. Example: a min of 3.5 takes the first branch and a max of 250.0
                // takes the second. The (int) cast truncates toward zero, so -2.5 also counts as
                // fractional.
                if (Math.abs(minValue - (int) minValue) > 0.0) {
                    minRounded = MathUtil.round(minValue, 2);
                } else {
                    minRounded = MathUtil.round(minValue, 0);
                }
                if (Math.abs(maxValue - (int) maxValue) > 0.0) {
                    maxRounded = MathUtil.round(maxValue, 2);
                } else {
                    maxRounded = MathUtil.round(maxValue, 0);
                }
                // If either field is empty both are overwritten, so a single bound typed by the
                // user is discarded.
                if (owner.minScoreField.getText().equals("") || owner.maxScoreField.getText().equals("")) {
                    owner.minScoreField.setText(GeofactorPanel.format.format(minRounded));
                    owner.geofactor.setMinValue(minRounded);
                    owner.settings.minValue = minRounded;
                    owner.maxScoreField.setText(GeofactorPanel.format.format(maxRounded));
                    owner.geofactor.setMaxValue(maxRounded);
                    owner.settings.maxValue = maxRounded;
                } else {
                    double minScore;
                    double maxScore;
                    try {
                        minScore = Double.parseDouble(owner.minScoreField.getText());
                        maxScore = Double.parseDouble(owner.maxScoreField.getText());
                    } catch (NumberFormatException exception) {
                        // NaN makes the comparison below false, so unparsable text falls back to
                        // the grid range just like a reversed or equal pair. Example: min 10 and
                        // max 5 are replaced by the grid's Z extent.
                        minScore = Double.NaN;
                        maxScore = Double.NaN;
                    }
                    if (minScore < maxScore) {
                        owner.geofactor.setMinValue(minScore);
                        owner.settings.minValue = minScore;
                        owner.geofactor.setMaxValue(maxScore);
                        owner.settings.maxValue = maxScore;
                    } else {
                        // This fallback writes the unrounded grid extent, unlike the empty-field
                        // branch.
                        double currentMin = owner.geofactor.getGrid().getMinZ();
                        double currentMax = owner.geofactor.getGrid().getMaxZ();
                        owner.minScoreField.setText(GeofactorPanel.format.format(currentMin));
                        owner.geofactor.setMinValue(currentMin);
                        owner.settings.minValue = currentMin;
                        owner.maxScoreField.setText(GeofactorPanel.format.format(currentMax));
                        owner.geofactor.setMaxValue(currentMax);
                        owner.settings.maxValue = currentMax;
                    }
                }
                // scoredMode follows the rated-data check in both branches, and the graph is
                // redrawn either way.
                owner.settings.scoredMode = true;
            } else {
                // Clearing the check leaves the geofactor's and the settings' min and max as they
                // were.
                owner.settings.scoredMode = false;
                owner.setRatedMode(false);
            }
            owner.graph.repaint();
        }
        if (e.getSource() == owner.minScoreField) {
            try {
                double minScore = Double.parseDouble(owner.minScoreField.getText());
                double maxScore = Double.parseDouble(owner.maxScoreField.getText());
                // An equal or reversed pair and non-numeric text are ignored here without
                // resetting the fields. The geofactor's own min and max are never touched on this
                // path, only the settings.
                if (minScore < maxScore) {
                    owner.settings.minValue = minScore;
                    owner.settings.maxValue = maxScore;
                }
            } catch (Exception exception) {
                // Ignore non-numeric input
            }
        }
        if (e.getSource() == owner.maxScoreField) {
            try {
                double minScore = Double.parseDouble(owner.minScoreField.getText());
                double maxScore = Double.parseDouble(owner.maxScoreField.getText());
                if (minScore < maxScore) {
                    owner.settings.minValue = minScore;
                    owner.settings.maxValue = maxScore;
                }
            } catch (Exception exception) {
                // Ignore non-numeric input
            }
        }
    }
}
