/*
 * Opens a new DesignFrame with the text form of the statistics the owning StatisticsDialog is
 * showing. In project mode that is the polygon statistics while showingPolygon is set and the full
 * statistics otherwise; outside project mode it is the fallback statistics.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.DesignFrame;

class StatisticsShowAction implements ActionListener {
   final StatisticsDialog owner;

   StatisticsShowAction(StatisticsDialog owner) {
      super();
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      if (this.owner.projectMode) {
         // Stops only when both are null; if just one is set, the showingPolygon test below still
         // decides which one is passed on.
         if (this.owner.statistics == null && this.owner.polygonStatistics == null) {
            return;
         }

         if (this.owner.showingPolygon) {
            DesignFrame statisticsframe = new DesignFrame("Statistics for chosen polygons: ");
            statisticsframe.displayQualitativeStatistics(this.owner.polygonStatistics);
         } else {
            DesignFrame statisticsframe = new DesignFrame("Descriptive Statistics: ");
            statisticsframe.displayQualitativeStatistics(this.owner.statistics);
         }
      } else {
         if (this.owner.fallbackStatistics == null) {
            return;
         }

         DesignFrame statisticsframe = new DesignFrame("Descriptive Statistics: ");
         // The fallback type is shown via displaySimpleStatistics rather than displayQualitativeStatistics.
         statisticsframe.displaySimpleStatistics(this.owner.fallbackStatistics);
      }

   }
}
