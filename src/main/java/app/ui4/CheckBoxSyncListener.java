/*
 * Keeps the decision panel's four status check boxes read-only: when the user clicks one, it is
 * reset to the matching panel flag, so the boxes show state but never change it.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckBoxSyncListener implements ActionListener
{
    final DecisionPanel panel;

    CheckBoxSyncListener(DecisionPanel panel) 
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        if(e.getSource()==panel.goalCheck)
        {
          boolean goalFlag = false;
          
          // The goal box shows as checked only when both goalFlag and documentedFlag are true;
          // goalFlag alone leaves it cleared.
          if(panel.goalFlag && panel.documentedFlag) goalFlag = true;
          
          panel.goalCheck.setSelected(goalFlag);
        }
        if(e.getSource()==panel.weightsCheck)
        {
          panel.weightsCheck.setSelected(panel.weightsFlag);
        }
        if(e.getSource()==panel.geoFactorsCheck)
        {
          panel.geoFactorsCheck.setSelected(panel.geoFactorsFlag);
        }
        if(e.getSource()==panel.evaluatedCheck)
        {
          panel.evaluatedCheck.setSelected(panel.evaluatedFlag);
        }
    }
}
