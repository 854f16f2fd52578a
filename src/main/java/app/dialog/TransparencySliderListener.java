package app.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.AppContext;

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
     * gives 0.5. Antialiasing is off during recalculation and refresh.
     */
    public void mouseReleased(MouseEvent event)
    {
        float actValue = this.dialog.positionSlider.getValue();
        if (actValue != this.dialog.transparencyValue)
        {
            if (AppContext.MainApp.undoStack != null)
            {
                float transparency = actValue / 100.F;
                AppContext.MainApp.undoStack.setTransparency(transparency);
                this.dialog.transparencyValue = actValue;
                AppContext.MainApp.isAntialias = false;
                this.dialog.updateClipSections();
                AppContext.MainApp.mainWindow.refresh();
                AppContext.MainApp.isAntialias = true;
            }
        }
    }
}
