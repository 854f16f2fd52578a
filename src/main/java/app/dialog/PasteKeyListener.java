/*
 * Fills the key field from clipboard text with HTML wrapper tags and fragment markers stripped and
 * outer whitespace trimmed.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.ClipboardReader;

class PasteKeyListener implements ActionListener {

	final LicenceCheckDialog owner;

	PasteKeyListener(LicenceCheckDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent ae) 
	{
		
		try {
	
			String content = ClipboardReader.getClipboardText();
			
			System.out.println(content);

			// HTML-Reste aus der Zwischenablage entfernen
			content = content.replaceAll("<html><body>","");
			 content = content.replaceAll("<!--StartFragment-->","");
			 content = content.replaceAll("<!--EndFragment-->","");
			 content = content.replaceAll("</body>","");
			 content = content.replaceAll("</html>","");
			 content = content.replaceAll("<\n","");
			 // Example: "<html><body> abc </body></html>" becomes "abc". Any exception, including
			 // a null clipboard text reaching replaceAll, is printed and leaves the field
			 // unchanged.
			 content = content.trim();
			 
			 if(content != null){
				 owner.keyField.setText(content);
			 }

		} catch (Exception e) {
			e.printStackTrace();
			
		}

	}

}
