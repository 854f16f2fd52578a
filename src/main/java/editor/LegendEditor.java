/*
 * A Swing panel for editing a legend as a vertical list of LegendEntryPanel rows inside a scroll
 * pane, with buttons to start new, open, save, append a blank row and drop the last row, plus a
 * color chooser whose latest color is kept in currentColor. Opening reads the file through a
 * LegendPanel and rebuilds one row per SymbolEntry, while saving asks for a path and calls
 * writeEntry on each row in screen order. Rows call back into the editor through selectAndRemove,
 * setSelectedEntry, insertCopyBefore and insertBlankBefore to change the list. New and open first
 * offer to save when rows exist; a failed or cancelled save stops the action.
 */
package editor;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;
import app.ui2.SymbolEntry;
import image.JarImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LegendEditor extends JPanel implements ActionListener, ChangeListener
{

	private JColorChooser colorChooser;
    /**
     * Starts gray and is replaced only by stateChanged, so getCurrentColor returns gray until the
     * user picks a color.
     */
    private Color currentColor = Color.gray;
    /**
     * Set by the open dialog only; saveLegend declares its own local path, so saving never updates
     * this field.
     */
    private String filePath;
    
    private JTextField pathField;
    
    Vector items = new Vector();
    /**
     * Entries of the last opened legend, read by reloadEntries; it stays null until a file has
     * been opened.
     */
    private Vector legendEntries;
    
    
    private JPanel entryPanel;
    /**
     * Source values for insertCopyBefore; while it is null, copying does nothing.
     */
    private LegendEntryPanel selectedEntry;
    
    /**
     * One shared constraints object is changed before each add; GridBagLayout copies the
     * constraints when a component is added, so later changes do not move components already
     * placed.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    
    
    private  JButton addButton;
    private JButton removeButton;
    private JButton openButton;
    private JButton saveButton;
    private JScrollPane scrollPane;
    private JButton newButton;

public LegendEditor()
{
		
	GridBagLayout gridBagLayout = new GridBagLayout();
    setLayout(gridBagLayout);

    
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    constraints.insets = MainApp.borderInsets;
    constraints.anchor = GridBagConstraints.CENTER;
	constraints.gridwidth = 1;

    
    

	// The chooser starts on the panel's foreground color; that color does not reach currentColor
	// unless the selection later changes.
	colorChooser = new JColorChooser(getForeground());
    colorChooser.getSelectionModel().addChangeListener(this);
    colorChooser.setBorder(BorderFactory.createTitledBorder(MainApp.localize("Farbwahl")));

    constraints.gridwidth = GridBagConstraints.REMAINDER;


 	constraints.gridwidth = 1;
    newButton = new JButton(MainApp.localize("Neu"));
    newButton.setToolTipText(MainApp.localize("Neue Legendendatei erstellen"));
	newButton.setHorizontalTextPosition(SwingConstants.CENTER);
	newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	newButton.addActionListener(this);
	newButton.setVisible(true);
	add(newButton,constraints);
	
	
	ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/OPEN.GIF",this));
	openButton = new JButton(openIcon);
    openButton.setToolTipText(MainApp.localize("Einlesen einer Legendendatei"));
	openButton.setHorizontalTextPosition(SwingConstants.CENTER);
	openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	openButton.addActionListener(this);
	openButton.setVisible(true);
	add(openButton,constraints);

	entryPanel = new JPanel(); 
    entryPanel.setLayout(gridBagLayout);

	pathField = new JTextField("",40);
	pathField.setEditable(false);
	pathField.setMinimumSize(new Dimension(250,20));
	add(pathField,constraints);
	
	ImageIcon saveIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/SAVE.GIF",this));
	saveButton = new JButton(saveIcon);
    saveButton.setToolTipText(MainApp.localize("Speichern der Legendendatei"));
	saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
	saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	saveButton.addActionListener(this);
	saveButton.setVisible(true);
	// REMAINDER on the save button closes the first grid row, which holds new, open, the path
	// field and save.
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	add(saveButton,constraints);
	
	
	
	constraints.gridwidth = GridBagConstraints.REMAINDER;

	scrollPane = new JScrollPane(entryPanel);
	// The list area takes the screen size divided by 2.4, truncated, so a 1920x1080 screen gives
	// 800x450.
	scrollPane.setPreferredSize(new Dimension((int)(MainApp.screenWidth/2.4),(int)(MainApp.screenHeight/2.4)));
	scrollPane.setMinimumSize(new Dimension((int)(MainApp.screenWidth/2.4),(int)(MainApp.screenHeight/2.4)));
	scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
	add(scrollPane, constraints);
	
	constraints.gridwidth = 1;
	
	addButton = new JButton("+");
   addButton.setToolTipText(MainApp.localize("Neuen leeren Eintrag anhaengen"));
	addButton.setHorizontalTextPosition(SwingConstants.CENTER);
	addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	addButton.addActionListener(this);
	addButton.setVisible(true);
	add(addButton,constraints);

	constraints.gridwidth = GridBagConstraints.REMAINDER;
	
	removeButton = new JButton("-");
   removeButton.setToolTipText(MainApp.localize("Letzten Eintrag loeschen"));
	removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
	removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	removeButton.addActionListener(this);
	removeButton.setVisible(true);
	// The minus button ends the row holding the plus button, so the chooser added next gets a row
	// of its own.
	add(removeButton,constraints);
    
    
    
    add(colorChooser,constraints);

	
	// The extra 20 and 600 pixels leave room beside and below the list for the button rows and the
	// chooser; on a 1920x1080 screen this gives 820x1050.
	setPreferredSize(new Dimension((int)(MainApp.screenWidth/2.4)+20,(int)(MainApp.screenHeight/2.4)+600));

}


/**
 * The removed row remains in selectedEntry, so a later insertCopyBefore can still copy its values,
 * which lets a row be cut and pasted elsewhere.
 */
public void selectAndRemove(LegendEntryPanel entry)
{
	selectedEntry = entry;
	entryPanel.remove(entry);
	validate(); paint(this.getGraphics());
}

public void removeEntry(LegendEntryPanel entry)
{
	
	entryPanel.remove(entry);
	validate();
	paint(this.getGraphics());
	
}

public void setSelectedEntry(LegendEntryPanel entry)
{
	selectedEntry = entry;
	
}

public void actionPerformed(ActionEvent actionEvent)
{
	// The cast relies on this listener being registered only on the panel's buttons.
	final JButton button = (JButton) actionEvent.getSource();

	if(button == openButton)
	{
		// The save prompt only appears when rows exist, so an empty list opens a file straight
		// away.
		if( entryPanel.getComponentCount() > 0 )
		{
			String message = MainApp.localize("Moechten Sie die Aenderungen speichern?");
			String title   = MainApp.localize("Legende speichern");
			int n = JOptionPane.showConfirmDialog( MainApp.mainFrame,message,title,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);

			// Closing the dialog returns a value that matches no case, so it continues as if No
			// had been chosen; Yes continues only when saveLegend returns true.
			switch(n)
			{
				case JOptionPane.YES_OPTION:
					if( !saveLegend() ) { return; }
					break;

				case JOptionPane.NO_OPTION:
					break;

				case JOptionPane.CANCEL_OPTION:
					return;
			}
		}



		// The two vectors are parallel: the label at index i describes the extension at index i,
		// and the last pair, with "*", lists every file.
		Vector types = new Vector();
		Vector exts = new Vector();

		types.add(new String(MainApp.localize("Bereich-Legende *.BELEG")));
		exts.add(new String("BELEG"));
		types.add(new String(MainApp.localize("Palleten-Legende *.PALEG")));
		exts.add(new String("PALEG"));
		types.add(new String(MainApp.localize("VOXEL-Legende *.VOLEG")));
		exts.add(new String("VOLEG"));
		types.add(new String(MainApp.localize("Legende *.GLEG")));
		exts.add(new String("GLEG"));
		types.add(new String(MainApp.localize("Legenden (BELEG, PALEG, GLEG, VOLEG) *.*")));
		exts.add(new String("*"));





		// The dialog returns null when it is cancelled; the field then holds null and the rows and
		// path field stay as they were.
		this.filePath = FileDialogs.openFile(MainApp.localize("Legendendatei laden"),types,exts,null);

		if( this.filePath != null)
		{

			this.pathField.setText(filePath);

			// The LegendPanel only serves to parse the file; its entry list is kept and turned
			// into rows.
			final LegendPanel dar = new LegendPanel();
			dar.loadLegend(this.filePath);
			legendEntries = dar.getEntries();

			reloadEntries();
			     
		}
		
	} else if(button == addButton)
	{
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// A blank row with an empty name, description and key and a gray color, placed on its own
		// grid line because of REMAINDER.
		LegendEntryPanel singleEntry = new LegendEntryPanel("", "", Color.gray, "", this);
		entryPanel.add(singleEntry, constraints);
		JComponent scrollView = ( JComponent ) scrollPane.getViewport().getView();
		// The height is read before validate lays out the new row, so the scroll goes to the old
		// end of the list.
		int y = scrollView.getHeight();
		scrollView.scrollRectToVisible(new Rectangle(0, y, 1, y));
		validate();

	} else if(button == removeButton)
	{
		if( entryPanel.getComponentCount() == 0 )
		{
			return;
		}
		
		
		// Only the last row is dropped, whichever row is selected.
		entryPanel.remove(entryPanel.getComponentCount()-1);
		
		JComponent scrollView = ( JComponent ) scrollPane.getViewport().getView();
		int y = scrollView.getHeight();
		scrollView.scrollRectToVisible(new Rectangle(0, y, 1, y));
		validate();
		paint(this.getGraphics());

	} else if(button == newButton)
	{
		
		
		
		if( entryPanel.getComponentCount() > 0 )
		{
			String message = MainApp.localize("Moechten Sie die Aenderungen speichern?");
			String title   = MainApp.localize("Legende speichern");
			int n = JOptionPane.showConfirmDialog( MainApp.mainFrame,message,title,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);

			switch(n)
			{
				case JOptionPane.YES_OPTION:
					if( !saveLegend() ) { return; }
					break;

				case JOptionPane.NO_OPTION:
					break;

				case JOptionPane.CANCEL_OPTION:
					return;
			}
		}




		// Clears only the rows and the displayed path; filePath and legendEntries keep their old
		// values.
		entryPanel.removeAll();
		pathField.setText("");
		validate();
		paint(this.getGraphics());
		
		
		
		

	} else if(button == saveButton)
	{
		if( entryPanel.getComponentCount() > 0 )
		{
			// The result is ignored here; with no rows the button does nothing.
			saveLegend();	
		}
		
	}
}

private void reloadEntries()
{
	entryPanel.removeAll();
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	// One row per SymbolEntry in list order, using its name, description, fill color and texture
	// key.
	for (final Enumeration e = legendEntries.elements(); e.hasMoreElements(); )
	{
		final SymbolEntry entry = (SymbolEntry)e.nextElement();
		final LegendEntryPanel singleEntry = new LegendEntryPanel(entry.getName(),entry.getDescription(),entry.getFillColor(),entry.getTextureKey(),this);
		entryPanel.add(singleEntry, constraints);
		
	}
	validate();
}

public void insertCopyBefore(LegendEntryPanel beforeEntry)
{
	if( selectedEntry == null )
	{
		return;
	}
	
	int position = 0;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	
	
	
	// If beforeEntry is not found, position stays 0 and the copy goes to the top.
	for(int i = 0;i<entryPanel.getComponentCount();i++)
	{
		if( entryPanel.getComponent(i) == beforeEntry )
		{
			position = i;  break;
		}
	}
	
	
	
	// The list is rebuilt as rows before, then the new row, then the rest; for rows [A,B,C] with
	// beforeEntry C, position 2 gives [A,B,copy,C].
	Vector components = new Vector();
	for(int i = 0; i < position ; i++)
	{
		components.add(entryPanel.getComponent(i));
	}
	
	components.add(new LegendEntryPanel(selectedEntry.getName(), selectedEntry.getDescription(), selectedEntry.getColor(), selectedEntry.getKey(), this));
	
	for(int i = position; i < entryPanel.getComponentCount(); i++)
	{
		components.add(entryPanel.getComponent(i));
	}
	
	
	
	// Every row is removed and added again in the new order, because the layout stacks rows in the
	// order they were added.
	entryPanel.removeAll();
	
	for(int i = 0; i < components.size(); i++)
	{
		entryPanel.add((LegendEntryPanel)components.get(i),constraints);
	}
	
	validate();
}

/*
* If there are entries, opens the save dialog for them.
* Returns false if that dialog was cancelled or the file could not be written.
*/
public boolean confirmPendingChanges()
{
	if( entryPanel.getComponentCount() > 0 )
	{
		return saveLegend();
	}

	return true;
}

public void insertBlankBefore(LegendEntryPanel beforeEntry)
{
	// Same placement as insertCopyBefore, but it needs no selection: the new row is blank and
	// gray, and an unknown beforeEntry puts it first.
	int position = 0;
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	
	
	
	
	for(int i = 0;i<entryPanel.getComponentCount();i++)
	{
		if( entryPanel.getComponent(i) == beforeEntry )
		{
			position = i;  break;
		}
	}
	
	
	
	Vector components = new Vector();
	for(int i = 0; i < position ; i++)
	{
		components.add(entryPanel.getComponent(i));
	}
	
	components.add(new LegendEntryPanel("", "", Color.gray, "", this));
	
	for(int i = position; i < entryPanel.getComponentCount(); i++)
	{
		components.add(entryPanel.getComponent(i));
	}
	
	
	
	entryPanel.removeAll();
	
	for(int i = 0; i < components.size(); i++)
	{
		entryPanel.add((LegendEntryPanel)components.get(i),constraints);
	}
	
	validate();
}

private boolean saveLegend()
{
	Vector types = new Vector();
	Vector exts = new Vector();

	types.add(new String(MainApp.localize("Bereich-Legende *.BELEG")));
	exts.add(new String("BELEG"));
	types.add(new String(MainApp.localize("Palleten-Legende *.PALEG")));
	exts.add(new String("PALEG"));
	types.add(new String(MainApp.localize("VOXEL-Legende *.VOLEG")));
	exts.add(new String("VOLEG"));
	types.add(new String(MainApp.localize("Legende *.GLEG")));
	exts.add(new String("GLEG"));
	types.add(new String(MainApp.localize("Legenden (BELEG, PALEG, GLEG, VOLEG) *.*")));
	exts.add(new String("*"));

	// This local path shadows the field, and it is shown in the path field before the write is
	// tried, even if writing then fails.
	String filePath = FileDialogs.saveFile(MainApp.localize("Legende speichern"),types,exts,this);

	if( filePath != null)
	{
		pathField.setText(filePath);
		 
		PrintWriter fout = null;
		try
		{
			// FileWriter replaces any existing file, and an error while opening it is caught below
			// and gives false.
			fout = new PrintWriter( new BufferedWriter( new FileWriter( filePath ) ) );

			for(int i=0; i<entryPanel.getComponentCount(); i++)
			{
				((LegendEntryPanel)entryPanel.getComponent(i)).writeEntry(fout);	
			}	
			
			fout.close();
			// PrintWriter does not throw on write errors, so checkError after close is the only
			// way a failed write shows up.
			if( fout.checkError() ) { return false; }
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return false;
		}
		
		
		
		// the legend in use was overwritten: reload it
		if( MainApp.legendPath != null && filePath.compareToIgnoreCase(MainApp.legendPath) == 0 )
		{
			MainApp.getLegend().loadLegend(MainApp.legendPath);
			MainApp.mainWindow.refreshAllViews();
		}
		
		return true;
	}
	
	
	
	// A cancelled dialog gives false, which also stops the open and new actions that asked for the
	// save.
	return false;
}

public Color getCurrentColor()
{
    return currentColor;
}
public void setColor(Color c)
{
	// Setting a different color on the chooser fires its selection model, so stateChanged also
	// updates currentColor.
	colorChooser.setColor(c);
}
public void stateChanged(ChangeEvent ce)
{
    currentColor = colorChooser.getColor();
}
}
