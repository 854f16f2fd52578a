/*
 * Applies anisotropy slider values when the mouse is released on the angle, tolerance, inclination
 * or tilt slider of a TorlevanPanel. A slider counts only while the anisotropy box is ticked;
 * inclination and tilt also need a controller in "4d" dimension. Each accepted change stores the
 * value in the panel, clears the plot buffer when the torlevan map is shown, switches to the
 * along-anisotropy view and repaints. Each release ends by putting the controller in dual mode.
 */
package torlevan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PlotMouseListener extends MouseAdapter {
    final TorlevanPanel owner;

    PlotMouseListener(TorlevanPanel v) {
        this.owner = v;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getSource() == this.owner.angleSlider && this.owner.anisotropyCheck.isSelected()) {
            // Reading the value on release applies only the slider's final position.
            this.owner.angleValue = this.owner.angleSlider.getValue();
            // refresh canvas
            if (this.owner.controller != null) {
                if (this.owner.controller.torlevanMapRadio.isSelected()) {
                    // A new direction invalidates the torlevan map, so it is flagged for
                    // recomputation before the repaint.
                    this.owner.plot.clearBuffer();
                }
                // Any direction change switches the view back to the torlevan along the
                // anisotropy.
                this.owner.alongAnisotropyRadio.setSelected(true);
                this.owner.perpendicularRadio.setSelected(false);
                this.owner.plot.repaint();
            }
        }
        if (e.getSource() == this.owner.toleranceSlider && this.owner.anisotropyCheck.isSelected()) {
            // Tolerance is stored half a step above the slider, so a slider at 22 gives 22.5.
            this.owner.toleranceValue = this.owner.toleranceSlider.getValue() + 0.5;
            // refresh canvas
            if (this.owner.controller != null) {
                if (this.owner.controller.torlevanMapRadio.isSelected()) {
                    this.owner.plot.clearBuffer();
                }
                this.owner.alongAnisotropyRadio.setSelected(true);
                this.owner.perpendicularRadio.setSelected(false);
                this.owner.plot.repaint();
            }
        }
        if (e.getSource() == this.owner.inclinationSlider && this.owner.anisotropyCheck.isSelected()
                && this.owner.controller != null && this.owner.controller.getDimension() == "4d") {
            // Inclination and tilt are read only for "4d" data, so with other dimensions those
            // sliders leave the stored values unchanged.
            this.owner.inclinationValue = this.owner.inclinationSlider.getValue();
            // refresh canvas
            if (this.owner.controller != null) {
                if (this.owner.controller.torlevanMapRadio.isSelected()) {
                    this.owner.plot.clearBuffer();
                }
                this.owner.alongAnisotropyRadio.setSelected(true);
                this.owner.perpendicularRadio.setSelected(false);
                this.owner.plot.repaint();
            }
        }
        if (e.getSource() == this.owner.tiltSlider && this.owner.anisotropyCheck.isSelected()
                && this.owner.controller != null && this.owner.controller.getDimension() == "4d") {
            this.owner.tiltValue = this.owner.tiltSlider.getValue();
            // refresh canvas
            if (this.owner.controller != null) {
                if (this.owner.controller.torlevanMapRadio.isSelected()) {
                    this.owner.plot.clearBuffer();
                }
                this.owner.alongAnisotropyRadio.setSelected(true);
                this.owner.perpendicularRadio.setSelected(false);
                this.owner.plot.repaint();
            }
        }
        // This runs whether or not any slider branch matched.
        if (this.owner.controller != null) {
            this.owner.controller.setDualMode(true);
        }
    }
}
