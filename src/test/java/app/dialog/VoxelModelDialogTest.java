package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import app.DialogWait;
import app.ui2.BoundingBox;

/**
 * OK in the dialog that exports the layers as a voxel model.
 */
class VoxelModelDialogTest {

    @Test
    void okWithInvalidRangesLeavesTheDialogCancelled() throws Exception {
        VoxelModelDialog d = new VoxelModelDialog(null, "Voxel");
        d.fillFields(new BoundingBox(10, 0, 0, 5, 10, 10)); // x max below x min
        // closes the warning as a user would
        Timer ok = new Timer(200, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w != d && w.isVisible() && DialogWait.ready(w))
                    w.dispose();
        });
        ok.start();
        SwingUtilities.invokeAndWait(() -> new VoxelModelOkListener(d).actionPerformed(null));
        ok.stop();
        new VoxelModelWindowListener(d).windowClosing(null);
        assertEquals("Canceld", d.getResult());
    }
}
