/*
 * Switches the preview between the difference map and the plain result whenever the difference box
 * changes.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EvaluationToggleListener implements ActionListener
{
    final DecisionPanel panel;

    EvaluationToggleListener(DecisionPanel panel) 
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        // Until comboReady is true every event is ignored and no difference is computed.
        if(!panel.comboReady) return;
        
        if(panel.differenceMapCheck.isSelected())
        {
            // Cleared first, so if computeDifference leaves it null the preview below is not
            // touched.
            panel.differenceResult = null;
            panel.computeDifference();
            
            // The preview is refreshed only while the preview tab, index 3, is selected.
            if(panel.host.topPanel.getSelectedIndex()==3 && panel.differenceResult!=null) 
            {
              panel.host.topPanel.getPreviewPanel().setImage(panel.differenceResult.getImage(), panel.differenceResult.getName(), panel.differenceResult.buildLegend());
            }
        }
        else if(!panel.differenceMapCheck.isSelected()) 
        {
          panel.differenceResult = null;
          // Unchecking discards the difference and, on the preview tab, shows the plain result
          // labelled "result" when one exists.
          if(panel.host.topPanel.getSelectedIndex()==3 && panel.result!=null) panel.host.topPanel.getPreviewPanel().setImage(panel.result.getImage(), "result", panel.result.buildLegend());
        }
    }
}
