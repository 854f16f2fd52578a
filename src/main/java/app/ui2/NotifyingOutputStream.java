/*
 * Buffers written bytes in memory and, after each array write, calls update on every registered
 * Updatable listener in the order the listeners were added.
 */
package app.ui2;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class NotifyingOutputStream extends ByteArrayOutputStream {
    
	private final Vector listeners = new Vector();

    public NotifyingOutputStream() {
		super();
    }

    final void addListener(Updatable listener) {
		listeners.addElement(listener);
    }

    private void notifyListeners() {

		for (int i=0; i < listeners.size(); i++) {
	    	((Updatable) listeners.elementAt(i)).update();
		}
    }

    /**
     * Write the bytes to the buffer, and notify the listeners.
     */
    @Override
    public final void write(byte[] src, int offset, int length) {

		super.write(src, offset, length);
		// Listeners run after the bytes are appended, so each one sees the new data in the buffer.
		notifyListeners();

    }

}
