/*
 * Handles each action event by calling flushCaptures on the LogWindow given at construction,
 * ignoring the event's contents.
 */
package app.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {
   ActionForwarder(LogWindow logWindow) {
       this.logWindow=logWindow;
   }
   final LogWindow logWindow;
   public void actionPerformed(ActionEvent e) {
       logWindow.flushCaptures();
   }
}
