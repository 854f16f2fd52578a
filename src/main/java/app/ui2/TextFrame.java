/*
 * Undecorated window that shows text in a scrollable, read-only area, filled through setText or
 * appendLine. Outside the reader edition an empty panel sits below the text. Closing only hides
 * the window, so its text survives.
 */
package app.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.MainApp;

public class TextFrame extends JFrame {

  private JTextArea textArea;

  public TextFrame(String title) {
    super(title);

    Image img = (new ImageIcon("3DDESIGN.gif")).getImage();
    this.setIconImage(img);

    this.addWindowListener(new TextWindowCloser(this));

    textArea = new JTextArea();
    textArea.setEditable(true);

    if (MainApp.isReaderEdition) {
      textArea.setEditable(false);
    }
    Font font = new Font(MainApp.fontName,
                         Font.PLAIN,
                         MainApp.fontSize);
    textArea.setFont(font);
    // Whatever the edition checks above chose, the area ends up read-only here.
    textArea.setEditable(false);
    this.setFont(font);
    JPanel bpPanel = new JPanel();
    bpPanel.setLayout(new GridLayout(1,0));

    JScrollPane scroller = new JScrollPane(textArea);
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add("Center", scroller);
    if (!MainApp.isReaderEdition) {
      this.getContentPane().add("South", bpPanel);
    }
    this.setSize(MainApp.screenWidth/4, MainApp.screenHeight/4);
    this.setPreferredSize(new Dimension(MainApp.screenWidth/4,
                                        MainApp.screenHeight/4));
    // Must happen before the frame becomes displayable, otherwise Swing throws
    // IllegalComponentStateException.
    this.setUndecorated(true);
    this.setEnabled(true);
  }

  public void appendLine(String s) {
     textArea.append("\n");
     textArea.append(s);
  }

  @Override
  public Dimension getMinimumSize() {
   // getPreferredSize returns this too, so size queries yield one third of the screen, which is
   // 640 by 360 on a 1920 by 1080 screen, not the quarter set in the constructor.
   return new Dimension(MainApp.screenWidth/3,
                                            MainApp.screenHeight/3);
  }

  @Override
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public void setText(String s) {
    textArea.setText(s);
  }

}
