/*
 * Lets the user pick a new output file by delegating to the owning GridDialog's chooseOutputFile.
 */
package app.idw;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener
{
    final GridDialog owner;
    RefreshListener(GridDialog owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public void actionPerformed(ActionEvent e)
    {
       owner.chooseOutputFile();
    }
}
