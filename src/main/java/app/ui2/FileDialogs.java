/*
 * Shows a modal Swing chooser for opening or saving a file and returns the chosen path, or null
 * when the user cancels or the name fails the checks. Callers pass parallel vectors of filter
 * descriptions and extensions; each pair becomes one filter, and an extension of "*" becomes a
 * filter over all the other listed extensions. The chooser, the filter list and the last selection
 * are static and shared, and each call replaces the chooser and clears the list. A successful open
 * or save stores the chooser's directory through MainApp.setDefaultDirectory, and the next call
 * starts from that directory.
 */
package app.ui2;

import java.awt.Component;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import app.MainApp;
import image.ImagePreviewPanel;

public class FileDialogs {
  /**
   * Holds the filters added by the latest dialog; each call empties it before adding new ones.
   */
  private static Vector filters = new Vector<>();
  private static JFileChooser chooser;
  /**
   * One-element array handed to setSelectedFiles to preselect a file. It starts out holding null,
   * and resetSelection puts an empty-path File there.
   */
  private static File[] selection = new File[1];

  public FileDialogs() {
    super();
  }

  public static String openFile(String pTitle, Vector pDesc, Vector pExt) {
    return openFile(pTitle, pDesc, pExt, MainApp.mainWindow);
  }

  public static String openFile(String pTitle, Vector pDesc, Vector pExt, Component pParent) {
    // Expliziter Konstruktor, da sonst immer auf den Home-Pfad verwiesen wird
    if (MainApp.defaultDirectory.length() == 0)
      chooser = new JFileChooser(MainApp.getDefaultDirectoryFile());
    else
      chooser = new JFileChooser(MainApp.defaultDirectory);
    // Removing the accept-all filter leaves only the caller's filters, so the list offers just the
    // allowed types.
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    if (MainApp.defaultDirectory.length() == 0)
      chooser.setCurrentDirectory(MainApp.getDefaultDirectoryFile());
    else
      chooser.setCurrentDirectory(new File(MainApp.defaultDirectory));
    // A preview accessory is attached once if any extension is GIF, JPG, JPEG or PNG, ignoring
    // case; the break keeps a second pane from being added.
    for (int i = 0; i < pExt.size(); i++) {
      if (((String) pExt.get(i)).compareToIgnoreCase("GIF") == 0 ||
          ((String) pExt.get(i)).compareToIgnoreCase("JPG") == 0 ||
          ((String) pExt.get(i)).compareToIgnoreCase("JPEG") == 0 ||
          ((String) pExt.get(i)).compareToIgnoreCase("PNG") == 0) {
        ImagePreviewPanel myPreviewPane = new ImagePreviewPanel();
        chooser.setAccessory(myPreviewPane);
        chooser.addPropertyChangeListener(myPreviewPane);
        break;
      }
    }
    chooser.setMultiSelectionEnabled(false);
    FileFilter fileFilter = null;
    filters.removeAllElements();
    // Any exception from preselecting the stored selection is swallowed, so the dialog still
    // opens.
    try {
      chooser.setSelectedFiles(selection);
    } catch (Exception eee) {}
    ;
    if (pDesc.size() > 0) {
      // Loop in Java 1.7 different to 1.6
      if (System.getProperty("java.version").startsWith("1.6")) {
        for (int i = 0; i < pDesc.size(); i++) {
          final ExtensionFileFilter filterx = new ExtensionFileFilter();
          // Example: pDesc {"Images", "PNG", "JPEG"} with pExt {"*", "png", "jpg"} gives filter 0
          // accepting png and jpg. The inner loop reads pExt up to pDesc.size(), so pExt must be
          // at least as long as pDesc.
          if (((String) pExt.get(i)).compareTo("*") == 0) {
            for (int by = 0; by < pDesc.size(); by++) {
              if (by != i) filterx.addExtension((String) pExt.get(by));
            }
          } else
            filterx.addExtension((String) pExt.get(i));
          filterx.setDescription((String) pDesc.get(i));
          chooser.addChoosableFileFilter(filterx);
          filters.add(filterx);
        }
      } else {
        // Outside Java 1.6 the pairs are added from the last index down to 0, the reverse of the
        // order in the branch above.
        for (int i = pDesc.size() - 1; i >= 0; i--) { // Loop must start with highest index !!!
          final ExtensionFileFilter filterx = new ExtensionFileFilter();
          if (((String) pExt.get(i)).compareTo("*") == 0) {
            for (int by = 0; by < pDesc.size(); by++) {
              if (by != i) filterx.addExtension((String) pExt.get(by));
            }
          } else
            filterx.addExtension((String) pExt.get(i));
          filterx.setDescription((String) pDesc.get(i));
          chooser.addChoosableFileFilter(filterx);
          filters.add(filterx);
        }
      }
    }
    chooser.setDialogTitle(pTitle);
    // Blocks until the dialog closes; the return value says whether the user approved, cancelled
    // or hit an error.
    int returnVal = chooser.showOpenDialog(pParent);
    chooser.setVisible(true);
    switch (returnVal) {
      case JFileChooser.APPROVE_OPTION:
        String tDatName = chooser.getSelectedFile().toString();
        // The chosen name must end in one of the listed extensions, compared ignoring case; a name
        // without any extension is refused with the same message.
        String tExt = FileNameUtils.getExtension(tDatName);
        if (tExt != null) {
          boolean found = false;
          for (int i = 0; i < pExt.size(); i++) {
            if (((String) pExt.get(i)).compareToIgnoreCase(tExt) == 0) found = true;
          }
          if (found == true) {
            // The directory is remembered only when a file is accepted.
            MainApp.setDefaultDirectory(chooser.getCurrentDirectory());
            return tDatName;
          } else if (found == false) {
            JOptionPane.showMessageDialog(pParent, "Invalid file format", "Unable to open file", JOptionPane.ERROR_MESSAGE);
            return null;
          }
        } else {
          JOptionPane.showMessageDialog(pParent, "Invalid file format", "Unable to open file", JOptionPane.ERROR_MESSAGE);
          return null;
        }
        break;
      default:
        break;
    }
    // Cancel and error results end here with null.
    return null;
  }

  public static String saveFile(String pTitle, Vector pDesc, Vector pExt) {
    return saveFile(pTitle, pDesc, pExt, MainApp.mainWindow);
  }

  /**
   * Works like openFile but with a save dialog. A name typed without an extension gets one from
   * the active filter, and an existing file is returned only after the user confirms overwriting
   * it.
   */
  public static String saveFile(String pTitle, Vector pDesc, Vector pExt, Component pParent) {
    // Expliziter Konstruktor, da sonst immer auf den Home-Pfad verwiesen wird
    if (MainApp.defaultDirectory.length() == 0)
      chooser = new JFileChooser(MainApp.getDefaultDirectoryFile());
    else
      chooser = new JFileChooser(MainApp.defaultDirectory);
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    if (MainApp.defaultDirectory.length() == 0)
      chooser.setCurrentDirectory(MainApp.getDefaultDirectoryFile());
    else
      chooser.setCurrentDirectory(new File(MainApp.defaultDirectory));
    String fReturnName = null;
    filters.removeAllElements();
    // Unlike openFile, the stored selection is applied only when it holds a File.
    if (selection != null && selection[0] != null) chooser.setSelectedFiles(selection);
    if (pDesc.size() > 0) {
      // Loop in Java 1.7 different to 1.6
      if (System.getProperty("java.version").startsWith("1.6")) {
        for (int i = 0; i < pDesc.size(); i++) {
          final ExtensionFileFilter filterx = new ExtensionFileFilter();
          if (((String) pExt.get(i)).compareTo("*") == 0) {
            for (int by = 0; by < pDesc.size(); by++) {
              if (by != i) filterx.addExtension((String) pExt.get(by));
            }
          } else
            filterx.addExtension((String) pExt.get(i));
          filterx.setDescription((String) pDesc.get(i));
          chooser.addChoosableFileFilter(filterx);
          filters.add(filterx);
        }
      } else {
        for (int i = pDesc.size() - 1; i >= 0; i--) { // Loop must start with highest index !!!
          final ExtensionFileFilter filterx = new ExtensionFileFilter();
          if (((String) pExt.get(i)).compareTo("*") == 0) {
            for (int by = 0; by < pDesc.size(); by++) {
              if (by != i) filterx.addExtension((String) pExt.get(by));
            }
          } else
            filterx.addExtension((String) pExt.get(i));
          filterx.setDescription((String) pDesc.get(i));
          chooser.addChoosableFileFilter(filterx);
          filters.add(filterx);
        }
      }
    }
    chooser.setDialogTitle(pTitle);
    int returnVal = chooser.showSaveDialog(pParent);
    chooser.setVisible(true);
    FileFilter zz = null;
    String selFilT;
    // The active filter's description is read after the dialog closes and picks the extension to
    // append. With no active filter ".*" is used, which matches only a description that is
    // literally ".*".
    if (chooser.getFileFilter() != null) {
      selFilT = chooser.getFileFilter().getDescription();
    } else {
      selFilT = ".*";
    }
    switch (returnVal) {
      case JFileChooser.APPROVE_OPTION:
        File file = chooser.getSelectedFile();
        if (file != null) {
          fReturnName = file.toString();
          String tExt = FileNameUtils.getExtension(fReturnName);
          boolean found = false;
          if (tExt != null) {
            for (int i = 0; i < pExt.size(); i++) {
              if (((String) pExt.get(i)).compareToIgnoreCase(tExt) == 0) found = true;
            }
            if (found == false) {
              JOptionPane.showMessageDialog(pParent, "Invalid file format", "File not saved", JOptionPane.ERROR_MESSAGE);
              return null;
            }
          } else { // SelectedFile without extension ==> add extension according to filter
            for (int i = 0; i < pDesc.size(); i++) {
              if (selFilT.compareToIgnoreCase((String) pDesc.get(i)) == 0) {
                // Example: pDesc {"Images", "PNG", "JPEG"}, pExt {"*", "png", "jpg"}, active
                // filter "Images", typed name "plot". tAdd starts as "*", index 0 is skipped, and
                // index 1 sets "png" and ends the loop, giving "plot.png". If no description
                // matches, the name is returned without an extension.
                String tAdd = (String) pExt.get(i);
                // A "*" filter takes the first of the other extensions it accepts.
                for (int by = 0; by < pDesc.size() && tAdd.compareTo("*") == 0; by++) {
                  if (by != i) tAdd = (String) pExt.get(by);
                }
                fReturnName = fReturnName + "." + tAdd;
                break;
              }
            }
          }
          // Reached for any accepted name, including one still without an extension.
          MainApp.setDefaultDirectory(chooser.getCurrentDirectory());
          break;
        } else {
          JOptionPane.showMessageDialog(pParent, "Unable to save file", "File not saved", JOptionPane.ERROR_MESSAGE);
          return null;
        }
      case JFileChooser.CANCEL_OPTION:
        return null;
      // Error and other results fall through with fReturnName still null, so the method returns
      // null.
      case JFileChooser.ERROR_OPTION:
        break;
      default:
        break;
    }
    if (fReturnName != null) {
      File checkSaveFile = new File(fReturnName);
      if (checkSaveFile.exists()) {
        // The three entries form the message and are shown as stacked lines: a blank line, the
        // localized file-exists notice with the path, and the overwrite question.
        Object[] options = new Object[3];
        options[1] = MainApp.localize("Datei") + ":" + fReturnName + "  " + MainApp.localize("existiert");
        options[0] = " ";
        options[2] = MainApp.localize("Datei ueberschreiben ?");
        int n = JOptionPane.showConfirmDialog(MainApp.mainFrame, options,
                                              pTitle, JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE);
        // Only Yes returns the name; No or closing the dialog falls through to null.
        if (n == JOptionPane.YES_OPTION) return fReturnName;
      } else {
        return fReturnName;
      }
    }
    return null;
  }

  public static void resetSelection() {
    // Stores an empty-path File, which saveFile's null check lets through to setSelectedFiles.
    selection[0] = new File("");
  }
}
