/*
 * Writes text reports for two buttons of a TorlevanPanel, each after a save dialog. The torlevan
 * export goes through the controller's torlevans, skips invalid ones and writes each with
 * owner.writeTorlevanSettings. A nested model is expanded into its weighted range and sill plus
 * one block per component, and an anisotropic one is followed by its perpendicular torlevan. The
 * statistics export writes the input point statistics, then those of the transformed and detrended
 * sets when their boxes are ticked. A null path writes nothing, and an IOException on opening
 * prints a stack trace and stops.
 */
package torlevan;

import app.ui2.PointDataStatistics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

class TorlevanExportListener implements ActionListener {
    final TorlevanPanel owner;

    TorlevanExportListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // personal vario modules
        if (e.getSource() == owner.exportTorlevanButton) {
            java.util.Vector structure2 = new java.util.Vector();
            java.util.Vector structure3 = new java.util.Vector();
            structure2.add(new String(app.MainApp.localize("Text-Datei  *.txt")));
            structure3.add(new String("txt"));
            String torlevanPath = app.ui2.FileDialogs.saveFile(
                    app.MainApp.localize("Speichern der erstellten Variogramme"), structure2, structure3,
                    owner.ownerFrame);
            PrintWriter varioOut = null;
            if (torlevanPath != null) {
                try {
                    // FileWriter replaces the contents of an existing file at this path.
                    varioOut = new PrintWriter(new BufferedWriter(new FileWriter(torlevanPath)));
                } catch (IOException err) {
                    err.printStackTrace();
                    return;
                }
                if (varioOut != null) {
                    // Headers use i + 1, so skipped invalid torlevans leave gaps. If the second of
                    // three is invalid, the headers read 1. and 3.
                    for (int i = 0; i < owner.controller.getVariograms().size(); i++) {
                        Torlevan vario = (Torlevan) owner.controller.getVariograms().get(i);
                        if (!vario.isInvalid()) {
                            varioOut.println(
                                    "+++++++++++++++++++ " + (i + 1) + ". Torlevan:  +++++++++++++++++++");
                            // For a nested model its weighted range and sill are written first,
                            // then one block per component with its nestingWeight.
                            if (vario.params.nested) {
                                varioOut.println("Nested Structure: ");
                                varioOut.println("Torlevan-Type: \t" + "nested");
                                varioOut.println("Nested Range-Value: \t" + vario.getWeightedRange());
                                varioOut.println("Nested Sill-Value: \t" + vario.getWeightedSill());
                                for (int v = 0; v < vario.getModels().size(); v++) {

                                    varioOut.println("-------- Part of nested: " + (1 + v) + " "
                                            + "------------");
                                    varioOut.println(
                                            "With weight: \t" + ((TorlevanParameters) vario.getModels().get(v)).nestingWeight);
                                    TorlevanParameters tempParams = (TorlevanParameters) vario.getModels()
                                            .get(v);
                                    owner.writeTorlevanSettings(varioOut, tempParams);

                                    varioOut.println("");
                                }
                            } else {
                                owner.writeTorlevanSettings(varioOut, vario.params);
                            }
                            // For an anisotropic torlevan the perpendicular torlevan at the same index
                            // of getIndicatorVariograms is written too. That list must reach index
                            // i. Perpendicular components are written without a weight line.
                            if (!vario.params.isotropic) {
                                varioOut.println("+++++++++++++++++++ " + (i + 1)
                                        + ". Torlevan - perpendicular to anisotropy:  +++++++++++++++++++");
                                Torlevan perpVario = (Torlevan) owner.controller.getPerpendicularVariograms()
                                        .get(i);
                                // An invalid perpendicular torlevan still leaves its header line,
                                // with nothing beneath it.
                                if (!perpVario.isInvalid()) {
                                    if (perpVario.params.nested) {
                                        varioOut.println("Nested Structure: ");
                                        varioOut.println("Torlevan-Type: \t" + "nested");
                                        varioOut.println(
                                                "Nested Range-Value: \t" + perpVario.getWeightedRange());
                                        varioOut.println(
                                                "Nested Sill-Value: \t" + perpVario.getWeightedSill());
                                        for (int v = 0; v < perpVario.getModels().size(); v++) {
                                            varioOut.println("-------- Part of nested: " + (1 + v) + " "
                                                    + "------------");
                                            TorlevanParameters tempParams = (TorlevanParameters) perpVario
                                                    .getModels().get(v);
                                            owner.writeTorlevanSettings(varioOut, tempParams);

                                            varioOut.println("");
                                        }
                                    } else {
                                        owner.writeTorlevanSettings(varioOut, perpVario.params);
                                    }
                                }
                            }
                        }
                    }
                    // Buffered text reaches the file only once it is flushed and closed here.
                    varioOut.flush();
                    varioOut.close();
                }
            }
        } else if (e.getSource() == owner.exportStatsButton) {
            java.util.Vector structure2 = new java.util.Vector();
            java.util.Vector structure3 = new java.util.Vector();
            structure2.add(new String(app.MainApp.localize("Text-Datei  *.txt")));
            structure3.add(new String("txt"));
            String statsPath = app.ui2.FileDialogs.saveFile(
                    app.MainApp.localize("Speichern der erstellten Variogramme"), structure2, structure3,
                    owner.ownerFrame);
            PrintWriter statsOut = null;
            if (statsPath != null) {
                try {
                    statsOut = new PrintWriter(new BufferedWriter(new FileWriter(statsPath)));
                } catch (IOException err) {
                    err.printStackTrace();
                    return;
                }
                if (statsOut != null) {

                    // print point stats
                    String dim = "2D";
                    // Only the "4d" dimension is reported as 3D; any other value is reported as
                    // 2D.
                    if (owner.controller.getDimension() == "4d") {
                        dim = "3D";
                    }
                    statsOut.println("Dimension of input data: \t" + dim);
                    statsOut.println(
                            "+++++++++++++++++ Point-Statistics for the input dataset ++++++++++++++++");
                    // Point sets are taken by position: 0 is the input, 1 the transformed set and
                    // 2 the detrended set. Each ticked box needs its entry to exist.
                    owner.writeStatistics(statsOut,
                            (PointDataStatistics) owner.controller.getPointSets().get(0));
                    // print other stats
                    if (owner.transformCheck.isSelected()) {
                        statsOut.println("");
                        statsOut.println(
                                "+++++++++++++++++ Point-Statistics for the transformed dataset ++++++++++++++++");
                        // The label defaults to normal score and changes only when the log radio
                        // is selected.
                        String type = "NormalScore-Transform";
                        if (owner.logRadio.isSelected()) {
                            type = "Log-Transform";
                        }
                        statsOut.println("Transform type: \t" + type);
                        owner.writeStatistics(statsOut,
                                (PointDataStatistics) owner.controller.getPointSets().get(1));
                    }
                    // The detrended block does not depend on the transform box, so both blocks,
                    // either one or neither may appear.
                    if (owner.trendCheck.isSelected()) {
                        statsOut.println("");
                        statsOut.println(
                                "+++++++++++++++++ Point-Statistics for the detrended dataset ++++++++++++++++");
                        owner.writeStatistics(statsOut,
                                (PointDataStatistics) owner.controller.getPointSets().get(2));
                    }
                    // finish file
                    statsOut.flush();
                    statsOut.close();
                }
            }
        }
    }
}
