/*
 * Draws the owner's label text at (10,25) in whatever font the owning FontChooser currently holds.
 */
package app.ui2;

import java.awt.Graphics;

import javax.swing.JPanel;

class FontPreview extends JPanel {
	String text="Schriftart";
	final FontChooser owner;
	FontPreview(FontChooser own,String s){
		super();
		owner=own;
		text=s;
	}
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g); 
		g.setFont(owner.font);
		g.drawString(text,10, 25);
	}
}
