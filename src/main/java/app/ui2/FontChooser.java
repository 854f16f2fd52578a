/*
 * A panel that pairs a text preview with a combo box of installed font families. Choosing a family
 * rebuilds the package-visible font field, which FontPreview reads directly each time it paints,
 * and then passes the combo event on to an optional outside listener. setFontName and setFontSize
 * rebuild the same field from the stored name and size.
 */
package app.ui2;

import app.MainApp;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class FontChooser extends JPanel implements ActionListener{
	/**
	 * FontPreview reads this through its owner reference, so a change here shows up only after a
	 * repaint.
	 */
	Font font=new Font(MainApp.fontName,Font.PLAIN,MainApp.fontSize);
	private String fontName=MainApp.fontName;
	private String label="Schriftart";
	private FontPreview preview=null;
	private JComboBox fontCombo;
	private ActionListener actionListener;
	private int fontSize=MainApp.fontSize;
	public void setActionListener(ActionListener listener){
		actionListener=listener;
	}
	/**
	 * With lastInRow, the preview takes the rest of its grid row, centred, and the combo drops to
	 * the next row. Otherwise both share one row, with the preview anchored west.
	 */
	public FontChooser(String text,boolean lastInRow){
		GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();
	    setLayout(gridbag);
	    constraints.anchor = GridBagConstraints.WEST;
	    label=text;
	    preview=new FontPreview(this,label);
	    fontCombo=createFontCombo();
	    preview.setSize(12*MainApp.fontSize,2*MainApp.fontSize);
        preview.setPreferredSize(
                new Dimension(12*MainApp.fontSize,2*MainApp.fontSize));
	    constraints.gridwidth=1;
	    if(lastInRow){
	        constraints.gridwidth=GridBagConstraints.REMAINDER;
	        constraints.anchor = GridBagConstraints.CENTER;
	    }
	    add(preview,constraints);
	    // The combo always ends its row, so the next component added to this panel starts a new
	    // one.
	    constraints.gridwidth=GridBagConstraints.REMAINDER; 
	    add(fontCombo,constraints);
	    fontCombo.addActionListener(this);
	}
	public void setFontSize(int size){
		fontSize=size;
		font=new Font(fontName,Font.PLAIN,fontSize);
		repaint();
	}
	public void setFontName(String s){
		fontName=s;
		font=new Font(fontName,Font.PLAIN,fontSize);
		repaint();
	}
	public String getFontName(){
		return fontName;
	}
    @Override
    public void actionPerformed(ActionEvent event) {
        // When nothing is selected, the font stays as it is and no event is passed on.
        if (fontCombo.getSelectedItem() != null) {
        	fontName = (String)fontCombo.getSelectedItem();
        	// The size is taken from MainApp.fontSize at the time of the event.
        	font = new Font(fontName, 
                    Font.PLAIN, 
                    MainApp.fontSize);
			preview.setFont(font);
        	paintComponent(this.getGraphics());
			// The outside listener receives the combo's own event object, after the font and
			// preview have been updated.
			if(actionListener!=null){
				actionListener.actionPerformed(event);
			}
        }
    }
    public Font getSelectedFont(){
    	return font;
    }
	private static JComboBox createFontCombo() {
		String fontNames[] = 
			GraphicsEnvironment.getLocalGraphicsEnvironment()
	            .getAvailableFontFamilyNames();
		Vector tmp=new Vector();
		for(String name:fontNames){
			tmp.add(name);
		}
		Vector fontNameVector=tmp;
	    JComboBox fontCombo = new JComboBox();
	    // "Dialog" is fixed at index 0, so each family sits one place further on: a match at j=3
	    // selects index 4. With no case-insensitive match for MainApp.fontName the selection stays
	    // at 0; with several matches, the last one wins.
	    fontCombo.addItem("Dialog");
	    int index=0;
	    for(int j=0;j<fontNameVector.size(); j++){
	    	fontCombo.addItem(fontNameVector.get(j));
	    	if(((String)fontNameVector.get(j)).compareToIgnoreCase(MainApp.fontName)==0){
				index=j+1;
			}
	    }
	    fontCombo.setSelectedIndex(index);
	    fontCombo.setPreferredSize(
	               new Dimension(9*MainApp.fontSize,8+MainApp.fontSize ));
	    return fontCombo;
	} 
}
