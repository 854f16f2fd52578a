/*
 * Reacts to the sync-map check box. Checking it marks the panel ready, computes a fresh result,
 * stores it and updates the display. Unchecking it marks the panel not ready and drops the result.
 */
package app.ui4;

import profile.GridView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableToggleListener implements ActionListener
{
    final DecisionPanel panel;

    EnableToggleListener(DecisionPanel panel) 
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        if(e.getSource() == panel.syncMapCheck)
        {
          if(panel.syncMapCheck.isSelected())
          {
            panel.ready = true;
            panel.result = null;
            GridView result = panel.computeResult();
            panel.result = result;
            panel.updateResult();
          }
          else
          {
            panel.ready = false;
            panel.result = null;
          }
        }
    }
}
