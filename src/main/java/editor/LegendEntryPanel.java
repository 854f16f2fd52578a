/*
 * Lays out one legend entry as key, description and texture fields around a colour button, and
 * keeps the colour in a field of its own. Clicking the colour button takes the editor's current
 * colour. The popup menu opens from the panel and the three text fields but not from the button,
 * and it sends row actions to the legend editor together with this entry. The getters trim the
 * field texts, and writeEntry builds the saved line from them and the colour.
 */
package editor;

import app.MainApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * One row of the legend editor: key, description, colour and texture image of a legend entry.
 * The colour button takes the colour chosen in the editor; the row's popup menu cuts, copies,
 * pastes, inserts and deletes rows through the editor.
 */
public class LegendEntryPanel extends JPanel implements ActionListener {

  private final LegendEditor editor;
  private final JTextField keyField;
  private final JTextField descriptionField;
  private final JTextField textureField;
  private final JButton colorButton;
  private Color color;
  private JMenuItem cutItem, copyItem, pasteItem, insertItem, deleteItem;

  public LegendEntryPanel(String name, String description, Color color, String textureKey, LegendEditor editor) {
    this.editor = editor;
    this.color = color;
    setLayout(new FlowLayout(FlowLayout.LEFT));
    keyField = new JTextField(name, 8);
    descriptionField = new JTextField(description, 24);
    textureField = new JTextField(textureKey == null ? "" : textureKey, 16);
    colorButton = new JButton(" ");
    colorButton.setBackground(color);
    // The button is 40 pixels wide and as tall as the key field, so it lines up with the text
    // fields in the row.
    colorButton.setPreferredSize(new Dimension(40, keyField.getPreferredSize().height));
    colorButton.setToolTipText(MainApp.localize("Farbe uebernehmen"));
    colorButton.addActionListener(this);
    add(keyField);
    add(descriptionField);
    add(colorButton);
    add(textureField);

    JPopupMenu popup = new JPopupMenu();
    cutItem = addItem(popup, MainApp.localize("Ausschneiden"));
    copyItem = addItem(popup, MainApp.localize("Kopieren"));
    pasteItem = addItem(popup, MainApp.localize("Einfuegen"));
    insertItem = addItem(popup, MainApp.localize("Leeren Eintrag einfuegen"));
    deleteItem = addItem(popup, MainApp.localize("Loeschen"));
    popup.setLightWeightPopupEnabled(false);
    MouseAdapter opener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        show(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        show(e);
      }

      private void show(MouseEvent e) {
        if (e.isPopupTrigger())
          popup.show(e.getComponent(), e.getX(), e.getY());
      }
    };
    addMouseListener(opener);
    keyField.addMouseListener(opener);
    descriptionField.addMouseListener(opener);
    textureField.addMouseListener(opener);
  }

  private JMenuItem addItem(JPopupMenu popup, String text) {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(this);
    popup.add(item);
    return item;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == colorButton) {
      // With no colour chosen in the editor, a click leaves the entry's colour unchanged.
      if (editor.getCurrentColor() != null) {
        color = editor.getCurrentColor();
        colorButton.setBackground(color);
      }
    }
    else if (source == cutItem)
      editor.selectAndRemove(this);
    else if (source == copyItem)
      editor.setSelectedEntry(this);
    else if (source == pasteItem)
      editor.insertCopyBefore(this);
    else if (source == insertItem)
      editor.insertBlankBefore(this);
    else if (source == deleteItem)
      editor.removeEntry(this);
  }

  /**
   * Overrides Component.getName, so the component's name is always the trimmed key text.
   */
  @Override
  public String getName() {
    return keyField.getText().trim();
  }

  public String getDescription() {
    return descriptionField.getText().trim();
  }

  public Color getColor() {
    return color;
  }

  public String getKey() {
    return textureField.getText().trim();
  }

  /** Writes the entry as a legend line: key, description, red, green, blue, alpha [, image]. */
  public void writeEntry(PrintWriter out) {
    StringBuilder line = new StringBuilder();
    line.append(getName()).append('\t').append(getDescription()).append('\t').append(color.getRed()).append('\t')
        .append(color.getGreen()).append('\t').append(color.getBlue()).append('\t').append(color.getAlpha());
    // The texture key is written only when it is non-empty. Key A, description Sand, colour
    // 255,200,0,255 and texture t1 give A, Sand, 255, 200, 0, 255, t1 separated by tabs; without a
    // texture, the line ends after the alpha 255.
    if (getKey().length() > 0)
      line.append('\t').append(getKey());
    out.println(line.toString());
  }
}
