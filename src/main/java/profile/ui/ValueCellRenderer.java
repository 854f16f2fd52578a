/*
 * Colours the cells of the profile result table. Row 0 holds layer cells, which are tinted by
 * looking up the cell's own text. Column 0 holds profile names, which are tinted with the fill
 * colour of the matching output profile, and the top-left corner is a fixed header. Every other
 * cell takes the colour of its column's layer, looked up by name in the sequence panel's layer
 * list. Layer colours come from a legend when one is available and otherwise from a colour ramp,
 * and the text turns white or black depending on the background's weighted brightness.
 */
package profile.ui;

import app.profile.ProfileType;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * TableCellRenderer for Result table cells
 */
final class ValueCellRenderer extends DefaultTableCellRenderer {

    /**
     * The result tabs whose owner dialog supplies the project and the sequence panel that are read
     * on every call.
     */
    final ResultTabs owner;

    ValueCellRenderer(ResultTabs owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The foreground is reset first because the renderer is one label reused for every cell,
        // so a colour left by the previous cell would otherwise carry over.
        cell.setForeground(Color.black);
        if (row == 0 && column == 0) {

            //Header
            cell.setForeground(Color.RED);
            cell.setBackground(Color.LIGHT_GRAY);
        } else if (row == 0 && column > 0) {

            //Layer cells
            LegendPanel legend = null;
            ColorRamp reclassScale = null;

            // For voxel sources the voxel legend is preferred, then the model source ramp, and if
            // both are missing an empty LegendPanel is used. Other sources use only the model
            // legend, which may be null.
            if (owner.owner.project.sourceType.equals("voxel")) {
                legend = owner.owner.project.voxelValues;
                if (legend == null) {
                    reclassScale = owner.owner.project.modelSource;
                    if (reclassScale == null) {
                        legend = new LegendPanel();
                    }
                }
            } else {
                legend = owner.owner.project.modelValues;
            }
            if (legend == null && reclassScale == null) {
                // Orange marks a layer cell that has neither a legend nor a ramp, which can only
                // happen for sources other than voxel.
                cell.setBackground(Color.orange);
            } else {
                String val = (String) value;
                if (owner.owner.project.secondParameter != null && !owner.owner.project.secondParameter.equals("")) {
                    // When a second parameter is set, only the text before the first dot is used
                    // as the key, so "12.3" is looked up as "12"; a value without a dot is kept
                    // whole.
                    String[] separate = val.split("\\.");
                    if (separate != null && separate.length > 0) {
                        val = separate[0];
                    }
                }
                Color c = Color.LIGHT_GRAY;
                if (legend != null) {
                    c = legend.colorForKey(val);
                } else {
                    try {
                        // Maps the integer key linearly onto ramp indices 0 to 255. With a ramp
                        // from 0 to 10, key "5" gives r = 25.5 and code 127. Keys outside the
                        // ramp's range give codes outside 0 to 255, and then the cell stays light
                        // gray, as it also does for a key that is not an integer.
                        float r = 255f / (float) (reclassScale.getMaxValue() - reclassScale.getMinValue());
                        int code = (int) ((Integer.parseInt(val) - reclassScale.getMinValue()) * r);
                        if (code >= 0 && code < 256) {
                            c = reclassScale.colorAt(code);
                        }
                    } catch (NumberFormatException n) {
                        c = Color.LIGHT_GRAY;
                    }
                }
                // Weighted brightness decides the text colour: pure red gives about 54 and white
                // text, while yellow (255, 255, 0) gives about 237 and black text.
                double gray = 0.2126 * c.getRed() + 0.7152 * c.getGreen() + 0.0722 * c.getBlue();
                if (gray < 128) {
                    cell.setForeground(Color.white);
                } else {
                    cell.setForeground(Color.black);
                }
                cell.setBackground(c);
            }
        } else if (column == 0 && row > 0) {

            //Profile name cell
            String profileName = (String) value;
            // Only the first profile whose name equals the cell text colours the cell; a name with
            // no match keeps the default look.
            if (owner.owner.project.outputProfiles != null) {
                for (int p = 0; p < owner.owner.project.outputProfiles.size(); p++) {
                    ProfileType def = (ProfileType) owner.owner.project.outputProfiles.get(p);
                    if (def.getName().compareTo(profileName) == 0) {
                        Color c = def.getLegend().getFillColor();
                        double gray = 0.2126 * c.getRed() + 0.7152 * c.getGreen() + 0.0722 * c.getBlue();
                        if (gray < 128) {
                            cell.setForeground(Color.white);
                        } else {
                            cell.setForeground(Color.black);
                        }
                        cell.setBackground(c);
                        return cell;
                    }
                }
                return cell;
            }
            if (owner.owner.project.outputProfiles != null) {
                for (int p = 0; p < owner.owner.project.outputProfiles.size(); p++) {
                    ProfileType def = (ProfileType) owner.owner.project.outputProfiles.get(p);
                    if (def.getName().compareTo(profileName) == 0) {
                        Color c = def.getLegend().getFillColor();
                        double gray = 0.2126 * c.getRed() + 0.7152 * c.getGreen() + 0.0722 * c.getBlue();
                        if (gray < 128) {
                            cell.setForeground(Color.white);
                        } else {
                            cell.setForeground(Color.black);
                        }
                        cell.setBackground(c);
                        return cell;
                    }
                }
                return cell;
            }
        } else {

            //'Normal' cells
            if (isSelected) {
                // Selected value cells are always yellow, whatever their legend.
                cell.setBackground(Color.YELLOW);
            } else {
                LegendPanel legend = null;
                ColorRamp reclassScale = null;

                if (owner.owner.project.sourceType.equals("voxel")) {
                    legend = owner.owner.project.voxelValues;
                    if (legend == null) {
                        if (owner.owner.project.modelSource != null) {
                            reclassScale = owner.owner.project.modelSource;
                        } else {
                            legend = new LegendPanel();
                        }
                    }
                } else {
                    legend = owner.owner.project.modelValues;
                }
                if (legend == null && reclassScale == null) {
                    cell.setBackground(Color.WHITE);
                } else {

                    //Find cell key               
                    String val = (String) owner.owner.logPanel.layerNames.get(column - 1);
                    if (owner.owner.project.secondParameter != null && !owner.owner.project.secondParameter.equals("")) {
                        String[] separate = val.split("\\.");
                        if (separate != null && separate.length > 0) {
                            val = separate[0];
                        }
                    }
                    String s = (String) value;
                    // An empty value leaves the cell white even when its layer has a colour.
                    if (!s.equals("")) {
                        Color c = Color.LIGHT_GRAY;
                        if (legend != null) {
                            c = legend.colorForKey(val);
                        } else if (reclassScale != null) {
                            try {
                                float r = 255f / (float) (reclassScale.getMaxValue() - reclassScale.getMinValue());
                                int code = (int) ((Integer.parseInt(val) - reclassScale.getMinValue()) * r);
                                if (code >= 0 && code < 256) {
                                    c = reclassScale.colorAt(code);
                                }
                            } catch (NumberFormatException n) {
                                c = Color.LIGHT_GRAY;
                            }
                        }
                        // Mid gray (128, 128, 128), whether it comes from the legend or the ramp,
                        // is shown as light gray instead.
                        if (c.getRed() == 128 && c.getGreen() == 128 && c.getBlue() == 128) {
                            c = Color.LIGHT_GRAY;
                        }
                        double gray = 0.2126 * c.getRed() + 0.7152 * c.getGreen() + 0.0722 * c.getBlue();
                        if (gray < 128) {
                            cell.setForeground(Color.white);
                        } else {
                            cell.setForeground(Color.black);
                        }
                        cell.setBackground(c);
                    } else
                        cell.setBackground(Color.WHITE);
                }
            }
        }
        return cell;
    }
}
