/*
 * Parses the scale combo's selected text and stores it as owner.scaleFactor only if it lies
 * strictly between 0.1 and 10000. It is then applied through setScale when a profile is shown.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScaleFieldListener implements ActionListener {

    final ProfileWindow owner;

    ScaleFieldListener(ProfileWindow main) {
        owner = main;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String text = (String)owner.scaleCombo.getSelectedItem();

        try {
            // Text that is not a number throws NumberFormatException and is ignored. For example,
            // "abc" or "0.1" leaves scaleFactor unchanged, while "2.5" is accepted.
            float value = Float.parseFloat(text);
            if ((value > 0.1) && (value < 10000)) {
                owner.scaleFactor = value;
                if (owner.currentProfile != null) {
                    owner.setScale(owner.scaleFactor);
                }
            }
        } catch (java.lang.NumberFormatException ee) {
        }
    }
}
