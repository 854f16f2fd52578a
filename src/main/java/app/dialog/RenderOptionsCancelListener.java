/*
 * Stores "Canceld" as the RenderOptionsDialog's result, the spelling callers compare against, then
 * hides the dialog to end its modal wait.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenderOptionsCancelListener implements ActionListener
{

    final RenderOptionsDialog parent;

    RenderOptionsCancelListener(RenderOptionsDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        this.parent.result="Canceld";
        this.parent.setVisible(false);
    }
}
