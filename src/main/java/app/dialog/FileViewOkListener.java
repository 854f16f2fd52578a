/*
 * Button listener that stores "OK" in the FileViewDialog's package-visible result field and then
 * hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileViewOkListener implements ActionListener
{

    final FileViewDialog parent;

    FileViewOkListener(FileViewDialog dialog)
    {
        this.parent=dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        this.parent.result="OK";
        this.parent.setVisible(false);
    }
}
