/*
 * Handles releases of the steepness slider, acting only when the value differs from steepnessValue
 * and a clip plane exists. The value is corrected for the vertical exaggeration, negated into the
 * plane's elevation and stored. The clip sections are then recomputed and all views refreshed,
 * with fullRedraw off during that span.
 */
package app.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.MainApp;

class SteepnessSliderListener extends MouseAdapter
{
    final Settings3dDialog dialog;

    SteepnessSliderListener(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent event)
    {
    }

    public void mouseReleased(MouseEvent event)
    {
        double actValue = this.dialog.steepnessSlider.getValue();
        if (actValue != this.dialog.steepnessValue)
        {
            if (MainApp.clipPlane != null)
            {
                if (actValue > 90)
                {
                    actValue = 90;
                }
                // divide the actual angle by the vertical factor so that plane steepness is always the same in the displayed view
                if (actValue < 90)
                {
                    // Under 90 degrees the angle is divided by the exaggeration times its cosine.
                    // For 60 degrees the cosine is 0.5, so an exaggeration of 2 leaves 60 and an
                    // exaggeration of 4 gives 30; the factor is zero only when the exaggeration is
                    // zero.
                    double angle = Math.abs(Math.cos(Math.toRadians(actValue)));
                    double factor = MainApp.threeDExaggeration * angle;
                    if (factor != 0)
                    {
                        actValue = actValue / factor;
                    }
                }
                MainApp.clipPlane.setElevation(-1.0 * actValue);         // take negative value
                // The adjusted angle is stored rather than the slider value, so the next release
                // is compared against this adjusted number.
                this.dialog.steepnessValue = (float)actValue;
                MainApp.fullRedraw = false;
                this.dialog.updateClipSections();        // check boundary and compute clipped areas
                MainApp.mainWindow.refreshAllViews();
                MainApp.fullRedraw = true;
            }
        }
    }
}
