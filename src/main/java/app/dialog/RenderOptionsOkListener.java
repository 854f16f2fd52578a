/*
 * Stores "OK" as the RenderOptionsDialog's result and hides it, so the caller's blocked showDialog
 * returns with a confirmed result.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenderOptionsOkListener implements ActionListener
{

    final RenderOptionsDialog parent;

    RenderOptionsOkListener(RenderOptionsDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        this.parent.result="OK";
        this.parent.setVisible(false);
    }
}
