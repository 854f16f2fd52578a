/*
 * Reloads the owning GridDialog's points through its loadPoints whenever its action fires.
 */
package app.idw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener
{
    final GridDialog owner;
    ResetListener(GridDialog owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
          owner.loadPoints();
    }
}
