/*
 * Reacts to the no-statistics checkbox by choosing the chart panel's mode, but only while the
 * objective checkbox is selected.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the chart mode when the statistics checkbox changes.
 */
class ModeRadioAction implements ActionListener {
    final GeoFactorDialog owner;

    ModeRadioAction(GeoFactorDialog dialog) {
    	super();
        this.owner=dialog;
    }

    public void actionPerformed(ActionEvent e) {
    if((e.getSource()==owner.noStatisticsCheck)) {
      if(!owner.objectiveCheck.isSelected()){
        return;
      }
      // When checked, forces mode 8 and moves a boxplot selection over to histogram. When
      // unchecked, picks mode 1, 2 or 3 from the histogram, boxplot or cumulative radio, and
      // leaves the mode as it is when none is selected.
      if(owner.noStatisticsCheck.isSelected()){
        owner.chartPanel.setMode(8);
        if(owner.boxplotRadio.isSelected()){
          owner.histogramRadio.setSelected(true);
          owner.boxplotRadio.setSelected(false);
          owner.cumulativeRadio.setSelected(false);
        }
        owner.chartPanel.repaint();
      } else{
        if(owner.histogramRadio.isSelected()){
          owner.chartPanel.setMode(1);
        } else if(owner.boxplotRadio.isSelected()){
            owner.chartPanel.setMode(2);
        } else if(owner.cumulativeRadio.isSelected()){
            owner.chartPanel.setMode(3);
        }
        owner.chartPanel.repaint();
      }
    }
    }
}
