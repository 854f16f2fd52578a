package app.ui;

import static app.ui.Lookup.button;
import static app.ui.Lookup.find;

import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import app.DialogWait;

/**
 * The job tests' dialog answerer. Every 200 ms, on the event thread, it answers the dialogs that
 * wait (a modal one once its show() waits, see app.DialogWait): a file chooser gets the next of
 * the files, a message or input box is answered (an input box with the next of the inputs) and its
 * message kept, and the other dialogs get the test class's own answers (steps, presses, handlers).
 * Each job test class makes one with the queues of Jobs that it fills.
 */
final class Answerer {

    /** The error stream at the start, also where a test has set another one. */
    private static final PrintStream ERR = System.err;

    private final Deque<File> files;
    private final Deque<String> inputs;
    private final List<String> messages;
    /** An input box with no input left keeps its initial value; else it gives none. */
    private boolean initial;
    /** What a message box is answered with (OK is also YES). */
    volatile int answer = JOptionPane.OK_OPTION;
    /** The dialogs being answered, or (once) answered and still showing. */
    private final Set<Window> answered = new HashSet<>();

    /**
     * Files for the file choosers (null: a chooser is another dialog), texts for the input boxes
     * (null: none), and the list the boxes' messages go to (null: not kept).
     */
    Answerer(Deque<File> files, Deque<String> inputs, List<String> messages) {
        this.files = files;
        this.inputs = inputs;
        this.messages = messages;
    }

    /** From now on an input box with no input left keeps its initial value. */
    Answerer initial() {
        initial = true;
        return this;
    }

    /**
     * Answers from now on one chooser or box at a time, the oldest first; with none waiting, the
     * newest other dialog that waits goes to other.
     */
    Answerer newest(Consumer<JDialog> other) {
        return every(() -> {
            JDialog custom = null;
            for (Window w : Window.getWindows()) {
                if (!waits(w))
                    continue;
                if (answer((JDialog) w))
                    return;
                custom = (JDialog) w;
            }
            if (custom != null)
                other.accept(custom);
        });
    }

    /**
     * Answers from now on every dialog that waits: the choosers and boxes, and the others by other.
     * None is answered again while its answer runs; once: none again while it shows.
     */
    Answerer each(boolean once, Consumer<JDialog> other) {
        return every(() -> {
            answered.removeIf(w -> !w.isVisible());
            for (Window w : Window.getWindows()) {
                if (!waits(w) || !answered.add(w))
                    continue;
                try {
                    if (!answer((JDialog) w))
                        other.accept((JDialog) w);
                } catch (RuntimeException e) {
                    e.printStackTrace(ERR);
                    w.setVisible(false);
                } finally {
                    if (!once)
                        answered.remove(w);
                }
            }
        });
    }

    /**
     * Runs the tick on the event thread every 200 ms (a java.util.Timer: its ticks also reach
     * dialogs opened from within an answer).
     */
    private Answerer every(Runnable tick) {
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(tick);
            }
        }, 200, 200);
        return this;
    }

    private static boolean waits(Window w) {
        return w instanceof JDialog && w.isVisible() && DialogWait.ready(w);
    }

    /** Answers the dialog if it is a file chooser (given files) or a message or input box. */
    private boolean answer(JDialog d) {
        JFileChooser chooser = files == null ? null : find(d.getContentPane(), JFileChooser.class);
        if (chooser != null) {
            chooser.setSelectedFile(files.poll());
            chooser.approveSelection();
            return true;
        }
        JOptionPane pane = find(d.getContentPane(), JOptionPane.class);
        if (pane == null)
            return false;
        Object message = pane.getMessage();
        if (messages != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
            messages.add(message instanceof Object[] ? Arrays.toString((Object[]) message) : String.valueOf(message));
        if (pane.getWantsInput() && inputs != null)
            pane.setInputValue(inputs.isEmpty() && initial ? pane.getInitialSelectionValue() : inputs.poll());
        // a box answered while it was still opening stays open: it is answered again
        pane.setValue(null);
        pane.setValue(answer);
        return true;
    }

    /** The other dialogs: the newest gets the next step, if there is one. */
    static Consumer<JDialog> steps(Deque<Consumer<JDialog>> steps) {
        return d -> {
            if (!steps.isEmpty())
                steps.poll().accept(d);
        };
    }

    /** The other dialogs: the newest has its button of the next label pressed, once it has one. */
    static Consumer<JDialog> presses(Deque<String> presses) {
        return d -> {
            if (!presses.isEmpty() && button(d.getContentPane(), presses.peek()) != null)
                button(d.getContentPane(), presses.poll()).doClick();
        };
    }

    /** The other dialogs: each gets the next handler; with none left, it is closed (a chooser cancelled). */
    static Consumer<JDialog> handlers(Queue<Consumer<JDialog>> handlers) {
        return d -> {
            Consumer<JDialog> h = handlers.poll();
            JFileChooser chooser = find(d, JFileChooser.class);
            if (h != null)
                h.accept(d);
            else if (chooser != null)
                chooser.cancelSelection();
            else
                d.setVisible(false);
        };
    }
}
