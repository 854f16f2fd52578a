package app;

import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;

/**
 * For the tests' dialog answerers. A modal dialog that a thread other than the event thread shows
 * (a test clicking from its own thread, the main window's constructor) may be closed only once its
 * show() waits in its own loop: closed sooner, that show() never returns and the test hangs. Reads
 * Dialog.secondaryLoop (the surefire argLine opens java.awt).
 */
public final class DialogWait {

    private static final Field LOOP;

    static {
        try {
            LOOP = Dialog.class.getDeclaredField("secondaryLoop");
            LOOP.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private DialogWait() {
    }

    /** Whether w may be closed now: any window but a modal dialog whose show() is not waiting yet. */
    public static boolean ready(Window w) {
        try {
            return !(w instanceof Dialog) || !((Dialog) w).isModal() || LOOP.get(w) != null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
