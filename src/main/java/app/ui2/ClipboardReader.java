/*
 * Reads the system clipboard and returns the data of the first offered flavor that arrives as a
 * String, or null when none does.
 */
package app.ui2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ClipboardReader{
	public static String getClipboardText()
			throws UnsupportedFlavorException, IOException{
		Clipboard c=Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t=c.getContents(null);
		// Flavors are tried in the order the clipboard lists them; an exception from
		// getTransferData ends the loop and reaches the caller instead of moving on to the next
		// flavor.
		for(DataFlavor flavor:t.getTransferDataFlavors()){
			Object content=t.getTransferData(flavor);
			if(content instanceof String){
				return (String)content;
			}
		}
		return null;
	}
}
