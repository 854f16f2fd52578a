/*
 * Lets the user choose the interface language, maps the chosen localized name to the options
 * dialog's languageIndex and then shows that language in languageField. Only these two dialog
 * fields change here; no global setting is touched.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class LanguageChooserListener implements ActionListener {

    final OptionsDialog dialog;

    LanguageChooserListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object selectedValue = null;
        String selectedLanguage;
        // Both branches show the same prompt with the first entry preselected; the limited edition
        // adds Belgisch-Niederlaendisch as a fourth entry.
        if (!MainApp.isLimitedEdition) {
            Object[] possibleValues = {MainApp.localize("Deutsch"),
                    MainApp.localize("Englisch"),
                    MainApp.localize("Niederlaendisch")};
            selectedLanguage = (String) JOptionPane.showInputDialog(MainApp.mainWindow,
                    MainApp.localize("Sprache"), MainApp.localize("Auswahl der Sprache"),
                    JOptionPane.PLAIN_MESSAGE, null, possibleValues, possibleValues[0]);
        } else {
            Object[] possibleValues = {MainApp.localize("Deutsch"),
                    MainApp.localize("Englisch"),
                    MainApp.localize("Niederlaendisch"),
                    MainApp.localize("Belgisch-Niederlaendisch")};
            selectedLanguage = (String) JOptionPane.showInputDialog(MainApp.mainWindow,
                    MainApp.localize("Sprache"), MainApp.localize("Auswahl der Sprache"),
                    JOptionPane.PLAIN_MESSAGE, null, possibleValues, possibleValues[0]);
        }
        if (selectedLanguage != null) {
            // The selection is compared, ignoring case, with the localized names that were
            // offered. For example, choosing the second entry sets languageIndex to 2. If no name
            // matches, languageIndex keeps its previous value.
            if (selectedLanguage.compareToIgnoreCase(MainApp.localize("Deutsch")) == 0)
                dialog.languageIndex = 1;
            if (selectedLanguage.compareToIgnoreCase(MainApp.localize("Englisch")) == 0)
                dialog.languageIndex = 2;
            if (selectedLanguage.compareToIgnoreCase(MainApp.localize("Niederlaendisch")) == 0)
                dialog.languageIndex = 3;
            if (selectedLanguage.compareToIgnoreCase(MainApp.localize("Polnisch")) == 0)
                dialog.languageIndex = 4;
            if (selectedLanguage.compareToIgnoreCase(MainApp.localize("Belgisch-Niederlaendisch")) == 0)
                dialog.languageIndex = 5;

            // The field text is rebuilt from the index, not copied from the selection, so it shows
            // the localized name for the stored index; an index outside 1 to 5 leaves the field
            // unchanged.
            if (dialog.languageIndex == 1)
                dialog.languageField.setText(MainApp.localize("Deutsch"));
            if (dialog.languageIndex == 2)
                dialog.languageField.setText(MainApp.localize("Englisch"));
            if (dialog.languageIndex == 3)
                dialog.languageField.setText(MainApp.localize("Niederlaendisch"));
            if (dialog.languageIndex == 4)
                dialog.languageField.setText(MainApp.localize("Polnisch"));
            if (dialog.languageIndex == 5)
                dialog.languageField.setText(MainApp.localize("Belgisch-Niederlaendisch"));
        }
    }
}
