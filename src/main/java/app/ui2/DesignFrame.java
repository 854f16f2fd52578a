/*
 * Shows a statistics report as plain text in a scrollable area inside its own window. Each display
 * method keeps the given statistics object, puts its report string into the shared text area, then
 * packs the window, centres it on the main frame, raises it and shows it. The same frame is reused
 * across calls, because closing only hides it through DesignWindowCloser.
 */
package app.ui2;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.MainApp;
import stats.qualitative.QualitativeStatistics;
import stats.qualitative.SimpleQualitativeStatistics;

public class DesignFrame extends JFrame {


  private PointDataStatistics pointStatistics = null;
  private QualitativeStatistics qualitativeStatistics = null;
  private SimpleQualitativeStatistics simpleStatistics = null;
  private JTextArea textArea = new JTextArea(20,20);

    public DesignFrame(String title) {
    super(title);

    JScrollPane scroller = new JScrollPane(textArea);
    // Size scales with the font size: font size 12 gives 420 by 360 pixels, and pack then sizes
    // the window from this preferred size.
    scroller.setPreferredSize(new Dimension(MainApp.fontSize*35,MainApp.fontSize*30));
    scroller.setMinimumSize(new Dimension(MainApp.fontSize*35,MainApp.fontSize*30));
    Image img = (new ImageIcon("3DDESIGN.gif")).getImage();
    this.setIconImage(img);
    this.addWindowListener(new DesignWindowCloser(this));
    this.getContentPane().add(scroller);
  }

  public void displayPointStatistics(PointDataStatistics statistics) {
     this.pointStatistics = statistics;
     this.textArea.setText(statistics.toStatisticsString());
     this.pack();
     this.setLocationRelativeTo(MainApp.mainFrame);
     this.toFront();
     this.setVisible(true);
  }

  public void displayQualitativeStatistics(QualitativeStatistics statistics) {
     this.qualitativeStatistics = statistics;
     this.textArea.setText(statistics.toReportString());
     this.pack();
     this.setLocationRelativeTo(MainApp.mainFrame);
     this.toFront();
     this.setVisible(true);
  }
  public void displaySimpleStatistics(SimpleQualitativeStatistics statistics) {
     this.simpleStatistics = statistics;
     this.textArea.setText(statistics.toReportString());
     this.pack();
     this.setLocationRelativeTo(MainApp.mainFrame);
     this.toFront();
     this.setVisible(true);
  }

}
