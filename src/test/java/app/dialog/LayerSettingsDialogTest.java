/*
 * Loads a UnitLayout into the layer settings dialog, stores it back through saveSettings or
 * ApplyAction, and checks that the gradient colors, the 3D flags and a changed line color come out
 * as they went in.
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import app.UnitLayout;

/**
 * The layer settings dialog shows a layer's settings and stores them back unchanged when the user
 * changes nothing.
 */
class LayerSettingsDialogTest {

    @Test
    void storingLoadedSettingsKeepsTheGradientColors() {
        LayerSettingsDialog d = new LayerSettingsDialog("Schicht");
        UnitLayout layout = new UnitLayout();
        layout.color1 = new Color(10, 20, 30);
        layout.color2 = new Color(40, 50, 60);
        layout.color3 = new Color(70, 80, 90);
        layout.lineColor = Color.BLACK;
        // Loading and then saving with no change in between must give back the three gradient
        // colors exactly.
        d.loadSettings(layout);
        d.saveSettings();
        UnitLayout saved = d.getSettings();
        assertEquals(new Color(10, 20, 30), saved.color1);
        assertEquals(new Color(40, 50, 60), saved.color2);
        assertEquals(new Color(70, 80, 90), saved.color3);
    }

    @Test
    void applyKeepsStored3DFlagsThatAreOff() {
        LayerSettingsDialog d = new LayerSettingsDialog("Schicht");
        UnitLayout layout = new UnitLayout();
        layout.color1 = Color.RED;
        layout.color2 = Color.GREEN;
        layout.color3 = Color.BLUE;
        layout.lineColor = Color.BLACK;
        // The flags are mixed, off, on, off, so a flag forced to either value would fail one of
        // the checks.
        layout.base3DOn = false;
        layout.top3DOn = true;
        layout.wall3DOn = false;
        d.loadSettings(layout);
        // ApplyAction is run directly with a null event, in place of a button press.
        new ApplyAction(d).actionPerformed(null);
        UnitLayout saved = d.getSettings();
        assertEquals(false, saved.base3DOn);
        assertEquals(true, saved.top3DOn);
        assertEquals(false, saved.wall3DOn);
    }

    @Test
    void applyKeepsTheChosenLineColor() {
        LayerSettingsDialog d = new LayerSettingsDialog("Schicht");
        UnitLayout layout = new UnitLayout();
        layout.color1 = Color.RED;
        layout.color2 = Color.GREEN;
        layout.color3 = Color.BLUE;
        layout.lineColor = Color.BLACK;
        d.loadSettings(layout);
        // The field is set directly, as the color chooser would set it, so ApplyAction must store
        // this value rather than reload the old one.
        d.lineColor = Color.ORANGE; // as the line color chooser sets it
        new ApplyAction(d).actionPerformed(null);
        assertEquals(Color.ORANGE, d.getSettings().lineColor);
    }
}
