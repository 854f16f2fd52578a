package app.ui4;

import app.MainApp;
import app.weights.DecisionDocument;

import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JTextArea;

/**
 * The overview tab: the decision's documentation text (goal, method, geofactors and weights) as
 * DecisionDocument.writeDocumentation writes it.
 */
public class ResultPanel extends JTextArea {

   public ResultPanel() {
      setEditable(false);
      setFont(new Font(Font.MONOSPACED, Font.PLAIN, MainApp.fontSize));
   }

   /**
    * Shows the current state of the decision; null clears the tab.
    */
   public void setModel(DecisionDocument model) {
      if (model == null) {
         setText("");
         return;
      }
      StringWriter text = new StringWriter();
      PrintWriter writer = new PrintWriter(text);
      model.writeDocumentation(writer);
      writer.flush();
      setText(text.toString());
      setCaretPosition(0);
   }
}
