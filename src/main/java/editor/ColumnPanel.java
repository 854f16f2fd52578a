/*
 * Builds a row of text fields, one per entry of the column-name vector, and keeps them in the
 * cells vector in the same order as the panel's children, so one column index addresses both. A
 * single mouse listener sits on the panel and on every field. It records the clicked column and
 * opens the header menu or the row menu, depending on the header flag. Menu choices come back
 * through actionPerformed to the table editor, which gets this row for row actions and the
 * recorded column for column actions. lockHeaders must run after construction, because it reads
 * the column names the constructor stores last.
 */
package editor;

import app.MainApp;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * One row of the table editor: a text field per column. The header row (lockHeaders) holds the
 * column names and its popup menu inserts, renames and deletes columns; a data row's popup menu
 * cuts, copies, pastes, inserts and deletes rows through the editor.
 */
public class ColumnPanel extends JPanel implements ActionListener {

  private final TableEditor editor;
  /**
   * Holds only JTextFields. addCell and removeColumn change this vector and the panel children
   * together, which keeps their indices in step.
   */
  private Vector cells = new Vector();
  private boolean header = false;
  private Vector columnNames;
  /**
   * Column the last popup was opened on. The column actions read it, so it only has meaning after
   * a popup has been shown.
   */
  private int popupColumn = 0;
  private final JPopupMenu rowMenu = new JPopupMenu();
  private final JPopupMenu headerMenu = new JPopupMenu();
  private JMenuItem cutItem, copyItem, pasteItem, insertItem, deleteItem;
  private JMenuItem insertColumnItem, renameColumnItem, deleteColumnItem;

  /**
   * Both press and release are checked because Swing platforms differ in which of the two reports
   * the popup trigger.
   */
  private final MouseAdapter opener = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      show(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      show(e);
    }

    private void show(MouseEvent e) {
      if (!e.isPopupTrigger())
        return;
      int index = cells.indexOf(e.getComponent());
      // A click on the panel outside any field gives -1, which maps to one past the last column;
      // with three fields that is column 3.
      popupColumn = index < 0 ? cells.size() : index;
      (header ? headerMenu : rowMenu).show(e.getComponent(), e.getX(), e.getY());
    }
  };

  public ColumnPanel(TableEditor editor, Vector columnNames) {
    this.editor = editor;
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    for (int i = 0; i < columnNames.size(); i++)
      addCell(i, "");
    cutItem = addItem(rowMenu, MainApp.localize("Ausschneiden"));
    copyItem = addItem(rowMenu, MainApp.localize("Kopieren"));
    pasteItem = addItem(rowMenu, MainApp.localize("Einfuegen"));
    insertItem = addItem(rowMenu, MainApp.localize("Leere Zeile einfuegen"));
    deleteItem = addItem(rowMenu, MainApp.localize("Loeschen"));
    insertColumnItem = addItem(headerMenu, MainApp.localize("Spalte einfuegen"));
    renameColumnItem = addItem(headerMenu, MainApp.localize("Spalte umbenennen"));
    deleteColumnItem = addItem(headerMenu, MainApp.localize("Spalte loeschen"));
    rowMenu.setLightWeightPopupEnabled(false);
    headerMenu.setLightWeightPopupEnabled(false);
    addMouseListener(opener);
    this.columnNames = columnNames;
  }

  private JMenuItem addItem(JPopupMenu popup, String text) {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(this);
    popup.add(item);
    return item;
  }

  private void addCell(int index, String text) {
    JTextField field = new JTextField(text == null ? "" : text, 10);
    field.addMouseListener(opener);
    // New fields in a header row are read-only too, so columns inserted after lockHeaders also
    // stay uneditable.
    field.setEditable(!header);
    cells.insertElementAt(field, index);
    add(field, index);
  }

  /** Makes this the header row: its cells show the column names and are not edited in place. */
  public void lockHeaders() {
    header = true;
    fillTexts(columnNames);
    for (int i = 0; i < cells.size(); i++)
      ((JTextField) cells.get(i)).setEditable(false);
  }

  /** Sets the cell texts from the values, in column order. */
  public void fillTexts(Vector values) {
    // Stops at the shorter of the two lists: with three cells and two values, the third cell keeps
    // its text. Null values become empty text.
    for (int i = 0; i < cells.size() && i < values.size(); i++)
      ((JTextField) cells.get(i)).setText(values.get(i) == null ? "" : values.get(i).toString());
  }

  public void setCellText(String text, int column) {
    ((JTextField) cells.get(column)).setText(text);
  }

  public void insertColumn(int column, String text) {
    addCell(column, text);
    revalidate();
  }

  public void removeColumn(int column) {
    remove((JTextField) cells.get(column));
    cells.removeElementAt(column);
    revalidate();
  }

  /** A new row with the same cells and texts. */
  public ColumnPanel duplicate() {
    // The texts serve as the new row's column list, which gives it one field per cell. Its header
    // flag stays false, so the copy is an editable data row.
    Vector texts = new Vector();
    for (int i = 0; i < cells.size(); i++)
      texts.add(((JTextField) cells.get(i)).getText());
    ColumnPanel copy = new ColumnPanel(editor, texts);
    copy.fillTexts(texts);
    return copy;
  }

  /** Writes the cell texts as one tab separated line. */
  public void writeRow(PrintWriter out) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < cells.size(); i++) {
      if (i > 0)
        line.append('\t');
      // Texts are trimmed and joined by tabs: cells " a", "" and "b " give a, an empty field and
      // b, separated by two tabs.
      line.append(((JTextField) cells.get(i)).getText().trim());
    }
    out.println(line.toString());
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == cutItem)
      editor.cutRow(this);
    else if (source == copyItem)
      editor.copyRow(this);
    else if (source == pasteItem)
      editor.pasteRow(this);
    else if (source == insertItem)
      editor.insertEmptyRowBefore(this);
    else if (source == deleteItem)
      editor.confirmDeleteRow(this);
    else if (source == insertColumnItem)
      editor.insertColumn(popupColumn);
    else if (source == renameColumnItem)
      editor.renameColumn(popupColumn);
    else if (source == deleteColumnItem)
      editor.deleteColumn(popupColumn);
  }
}
