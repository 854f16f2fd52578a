/*
 * Runs a cross-check over the frame's profile sections after the checker dialog returns, using the
 * dialog's neighbour, section and tolerance settings. Each checked section then refreshes its
 * annotation labels, and all views are redrawn once at the end.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.ui2.Annotation;
import profile.ProfileEditor;

class CheckSectionsListener implements ActionListener {
    final MainFrame frame;

    CheckSectionsListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        frame.profileChecker.presentDialog();
        // Stops when the dialog result is not "OK" or there are no elements to check.
        if ((frame.profileChecker.getResult() != "OK") || (frame.elements.size() <= 0)) {
            return;
        }
        int count = 0;
        for (int i = 0; i < frame.elements.size(); i++) {
            if (frame.elements.get(i) instanceof ProfileEditor) {
                // count numbers only the sections actually checked, for this log line, while
                // crossCheck receives the element's 1-based position in the whole frame list.
                // Example: a non-section element at index 0 and a section at index 1 give log
                // number 0 and position 2.
                System.out.println("Checking " + count + " : " + ((ProfileEditor) frame.elements.get(i)).getName());
                ((ProfileEditor) frame.elements.get(i)).crossCheck(frame.profileChecker.isCheckNeighbors(),
                        frame.profileChecker.isCheckSections(), frame.profileChecker.getTolerance(), i + 1);
                count++;
                // Labels are refreshed after crossCheck so that each annotation redraws from the
                // section state the check may have changed.
                if (((ProfileEditor) frame.elements.get(i)).getLabels().size() > 0) {
                    Vector labels = ((ProfileEditor) frame.elements.get(i)).getLabels();
                    for (int j = 0; j < labels.size(); j++) {
                        ((Annotation) labels.get(j)).refresh();
                    }
                }
            }
        }
        frame.refreshAllViews();
    }
}
