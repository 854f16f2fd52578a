package app.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.MainApp;

class TransparencySliderListener extends MouseAdapter
{
    final Settings3dDialog dialog;

    TransparencySliderListener(Settings3dDialog dialog)
    {
        this.dialog = dialog;
    }

    public void mouseClicked(MouseEvent event)
    {
    }

    /**
     * Acts on mouse release only, not while dragging. The percent becomes a 0..1 fraction, e.g. 50
     * gives 0.5. Labels are not rebuilt during recalculation and refresh.
     */
    public void mouseReleased(MouseEvent event)
    {
        float actValue = this.dialog.positionSlider.getValue();
        if (actValue != this.dialog.transparencyValue)
        {
            if (MainApp.clipPlane != null)
            {
                float transparency = actValue / 100.F;
                MainApp.clipPlane.setRatio(transparency);
                this.dialog.transparencyValue = actValue;
                MainApp.fullRedraw = false;
                this.dialog.updateClipSections();
                MainApp.mainWindow.refreshAllViews();
                MainApp.fullRedraw = true;
            }
        }
    }
}
