/*
 * Removes every annotation label from each profile section the frame holds and then redraws all
 * views. Elements that are not sections are left as they are.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import profile.ProfileEditor;

class ClearSectionsListener implements ActionListener {
    final MainFrame frame;

    ClearSectionsListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // With no elements there is nothing to clear, and no redraw happens.
        if (frame.elements.size() <= 0) {
            return;
        }
        for (int i = 0; i < frame.elements.size(); i++) {
            if (frame.elements.get(i) instanceof ProfileEditor) {
                ((ProfileEditor) frame.elements.get(i)).getLabels().removeAllElements();
            }
        }
        frame.refreshAllViews();
    }
}
