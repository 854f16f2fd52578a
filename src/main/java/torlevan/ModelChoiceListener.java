/*
 * Turns the name chosen in modelCombo into a Torlevan model constant and writes it into the
 * dialog's shared state: parameterKind, the enabled state and text of powerField, the current
 * torlevan's parameters and, in dualMode, one entry of variograms or perpendicularVariograms. The
 * handler reads and writes the owner's fields directly, so anything that sets reloadOnChange to
 * false can change the combo without any of these side effects. Unless a branch returns early for
 * lack of a current torlevan, the plot is then redrawn at once through its own Graphics.
 */
package torlevan;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the model picked in modelCombo. Only HoleEffect and Power enable powerField. The chosen
 * constant goes into parameterKind and becomes the modelType of the current torlevan. In
 * dualMode it also becomes the modelType of the selected entry in one of the two lists.
 */
class ModelChoiceListener implements ActionListener {
    /**
     * The dialog whose fields this listener reads and changes in place; the listener keeps no
     * state of its own.
     */
    final TorlevanDialog owner;

    ModelChoiceListener(TorlevanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // When reloadOnChange is false the handler returns before reading the combo, so neither
        // the fields nor the plot change.
        if (!owner.reloadOnChange) {
            return;
        }
        // A null selection skips every branch and the redraw as well.
        if (owner.modelCombo.getSelectedItem() != null) {
            String choice = (String) owner.modelCombo.getSelectedItem();
            // Names are matched as whole strings with compareToIgnoreCase, so
            // "spericalexponential" matches here but "Exponential" does not. A name matched by
            // none of the nine branches changes no field yet still reaches the redraw.
            if (choice.compareToIgnoreCase("SpericalExponential") == 0) {
                // powerField is only disabled here; its text is left as it was.
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.EXPONENTIAL_SPHERICAL;
                // With no current torlevan the kind is still recorded, but the method returns
                // here and skips the repaint at the end.
                if (owner.currentTorlevan == null) {
                    return;
                }
                // Only modelType changes; range, sill, nugget and the other parameters of the
                // current torlevan keep their values.
                owner.currentTorlevan.params.setModelType(Torlevan.EXPONENTIAL_SPHERICAL);
                // In dualMode, perpendicularView decides which list also receives the modelType:
                // variograms when it is set, indicatorVariograms otherwise. The entry at
                // getSelectedIndex() must exist and be a Torlevan.
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.EXPONENTIAL_SPHERICAL);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.EXPONENTIAL_SPHERICAL);
                    }
                }
            }
            // The branches are separate ifs rather than an else-if chain, but since the nine names
            // differ as whole strings, one event matches at most one of them.
            if (choice.compareToIgnoreCase("Linear") == 0) {
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.LINEAR;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.LINEAR);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.LINEAR);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.LINEAR);
                    }
                }
            }
            // "Spherical" does not match "SpericalExponential", because the comparison covers the
            // whole string.
            if (choice.compareToIgnoreCase("Spherical") == 0) {
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.SPHERICAL;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.SPHERICAL);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.SPHERICAL);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.SPHERICAL);
                    }
                }
            }
            // The Cubic entry is stored as Torlevan.HEPTASPHERICAL, both as parameterKind and as
            // modelType.
            if (choice.compareToIgnoreCase("Cubic") == 0) {
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.HEPTASPHERICAL;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.HEPTASPHERICAL);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.HEPTASPHERICAL);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.HEPTASPHERICAL);
                    }
                }
            }
            if (choice.compareToIgnoreCase("Gaussian") == 0) {
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.GAUSSIAN;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.GAUSSIAN);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.GAUSSIAN);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.GAUSSIAN);
                    }
                }
            }
            // This branch matches only the exact name "Exponential", ignoring case, so it never
            // runs for the combined SpericalExponential entry.
            if (choice.compareToIgnoreCase("Exponential") == 0) {
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.EXPONENTIAL;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.EXPONENTIAL);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.EXPONENTIAL);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.EXPONENTIAL);
                    }
                }
            }
            if (choice.compareToIgnoreCase("Pentaspherical") == 0) {
                owner.powerField.setEnabled(false);
                owner.parameterKind = Torlevan.PENTASPHERICAL;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.PENTASPHERICAL);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.PENTASPHERICAL);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.PENTASPHERICAL);
                    }
                }
            }
            // Show HoleEffect model and its related textfield
            if (choice.compareToIgnoreCase("HoleEffect") == 0) {
                // powerField is enabled before the null check, so it stays enabled even with no
                // current torlevan, while its text is then left unchanged.
                owner.powerField.setEnabled(true);
                owner.parameterKind = Torlevan.HOLE_EFFECT;
                if (owner.currentTorlevan == null) {
                    return;
                }
                owner.currentTorlevan.params.setModelType(Torlevan.HOLE_EFFECT);
                // The text shows the current torlevan's holeLength. In dualMode the list entry
                // that also gets the new modelType may hold a different holeLength, and that value
                // is not shown.
                owner.powerField.setText(TorlevanDialog.formatter.format(owner.currentTorlevan.params.holeLength));
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.HOLE_EFFECT);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.HOLE_EFFECT);
                    }
                }
            }
            // Show Power model and its related textfield
            if (choice.compareToIgnoreCase("Power") == 0) {
                owner.powerField.setEnabled(true);
                owner.parameterKind = Torlevan.POWER;
                if (owner.currentTorlevan == null) {
                    return;
                }
                // Writing the text before setModelType gives the same result as the reverse order,
                // because setModelType only assigns modelType and does not touch exponent.
                owner.powerField.setText(TorlevanDialog.formatter.format(owner.currentTorlevan.params.exponent));
                owner.currentTorlevan.params.setModelType(Torlevan.POWER);
                if (owner.dualMode) {
                    if (owner.settingsPanel.perpendicularView) {
                        ((Torlevan) owner.variograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.POWER);
                    } else {
                        ((Torlevan) owner.perpendicularVariograms.get(owner.getSelectedIndex())).params.setModelType(Torlevan.POWER);
                    }
                }
            }
            // The plot is painted synchronously by calling paintComponent with the component's
            // Graphics, so the new model appears before the handler returns. That Graphics is
            // owned here, which is why it is disposed right after.
            Graphics g = owner.torlevanPlot.getGraphics();
            owner.torlevanPlot.paintComponent(g);
            g.dispose();
        }
    }
}
