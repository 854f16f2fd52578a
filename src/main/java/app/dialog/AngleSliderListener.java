package app.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.MainApp;

class AngleSliderListener extends MouseAdapter
{
    final Settings3dDialog dialog;

    AngleSliderListener(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent event)
    {
    }

    /**
     * Acts on mouse release only. The slider's degrees go to the plane rotation unchanged, and
     * labels are not rebuilt while clip areas are recomputed and the view refreshes.
     */
    public void mouseReleased(MouseEvent event)
    {
        float actValue = this.dialog.angleSlider.getValue();
        if (actValue != this.dialog.angleValue)
        {
            if (MainApp.clipPlane != null)
            {
                MainApp.clipPlane.setAzimuth(actValue);
                this.dialog.angleValue = actValue;
                MainApp.fullRedraw = false;
                this.dialog.updateClipSections();        // check boundary and compute clipped areas
                MainApp.mainWindow.refreshAllViews();
                MainApp.fullRedraw = true;

            }

        }
    }
}
