/*
 * Fills the user name field from clipboard text after stripping HTML wrapper tags and fragment
 * markers and trimming whitespace.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.ClipboardReader;

class PasteUserNameListener implements ActionListener {

	final LicenceCheckDialog owner;

	PasteUserNameListener(LicenceCheckDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) {
		

		try {
	
			String content = ClipboardReader.getClipboardText();
			
			
			// A null clipboard text leaves the field unchanged; any exception is printed and
			// ignored.
			if(content != null){
				
				System.out.println(content);

				// HTML-Reste aus der Zwischenablage entfernen
				 content = content.replaceAll("<html><body>","");
				 content = content.replaceAll("<!--StartFragment-->","");
				 content = content.replaceAll("<!--EndFragment-->","");
				 content = content.replaceAll("</body>","");
				 content = content.replaceAll("</html>", "");
				 // Removes a "<" directly followed by a line break; each replaceAll removes every
				 // occurrence.
				 content = content.replaceAll("<\n", "");
				 content = content.trim();
				 
				 owner.userNameField.setText(content);
				 
				System.out.println(content);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}

	}

}
