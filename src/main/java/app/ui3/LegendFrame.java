/*
 * Builds a hidden window that shows an ItemListPane inside a scroll pane, sized to a third of the
 * screen width and half its height. A non-floating toolbar with three icon buttons sits along the
 * top. Each button's listener is created from this frame. The color button uses
 * BackgroundColorListener2, which later reads the view and colorButton fields, so both are
 * assigned in the constructor before any listener can run.
 */
package app.ui3;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import app.MainApp;
import image.JarImageLoader;

/**
 * Window for a legend view with a toolbar
 */
public class LegendFrame extends JFrame {

  /**The main display component */
  ItemListPane view;
  /**
   * Kept as a field because the color listener uses it as the parent component of its chooser
   * dialog.
   */
  JButton colorButton;

  public LegendFrame(String title, ItemListPane view,Image icon) {
    super();
    this.setTitle(title);
    this.view = view;
    JScrollPane scrollPane = new JScrollPane(view);
    this.getContentPane().add(scrollPane, BorderLayout.CENTER);
    this.setPreferredSize(new Dimension(MainApp.screenWidth / 3,
        MainApp.screenHeight / 2));
    this.setSize(MainApp.screenWidth / 3, MainApp.screenHeight / 2);
    // The frame starts hidden, so the caller must make it visible.
    this.setVisible(false);
    this.setIconImage(icon);
    this.getContentPane().validate();

    JToolBar toolBar = new JToolBar();

    // Every button is a square 1.5 times the font size, truncated to int; fontSize 12 gives 18 by
    // 18, and fontSize 13 gives 19.5, which becomes 19.
    Dimension d = new Dimension((int) (MainApp.fontSize * 1.5F),
        (int) (MainApp.fontSize * 1.5F));
    // The icon is loaded from the jar on the application class path, and the other two buttons
    // follow the same pattern.
    ImageIcon icon1 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
        "images/COLORSW.GIF", this));
    colorButton = new JButton(icon1);
    colorButton.setBorderPainted(false);
    colorButton.setPreferredSize(d);
    // A maximum size is needed as well, because the toolbar's default box layout would otherwise
    // stretch the button.
    colorButton.setMaximumSize(d);
    colorButton.setSize(d);
    colorButton.setToolTipText(MainApp.localize("Auswahl der Hintergrund-Farbe"));
    colorButton.setHorizontalTextPosition(SwingConstants.CENTER);
    colorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    // The listener receives this frame. The view and colorButton fields it reads are already set
    // at this point.
    colorButton.addActionListener(colorAction());
    toolBar.add(colorButton);

    ImageIcon icon2 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
        "images/SAVE.GIF", this));
    JButton saveButton = new JButton(icon2);
    saveButton.setSelected(false);
    saveButton.setPreferredSize(d);
    saveButton.setMaximumSize(d);
    saveButton.setSize(d);
    saveButton.setToolTipText(MainApp.localize("Legende als Image speichern"));
    saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
    saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    saveButton.addActionListener(saveAction());
    toolBar.add(saveButton);

    ImageIcon icon3 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
        "images/DRUCK.gif", this));
    JButton printButton = new JButton(icon3);
    printButton.setSelected(false);
    printButton.setPreferredSize(d);
    printButton.setMaximumSize(d);
    printButton.setSize(d);
    printButton.setToolTipText(MainApp.localize("Profilfenster drucken"));
    printButton.setHorizontalTextPosition(SwingConstants.CENTER);
    printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    printButton.addActionListener(printAction());
    toolBar.add(printButton);

    // The toolbar is fixed at the top and cannot be dragged out into its own window.
    toolBar.setFloatable(false);
    toolBar.setMinimumSize(new Dimension(9, 9));
    toolBar.setOrientation(SwingConstants.HORIZONTAL);
    this.getContentPane().add(toolBar, BorderLayout.NORTH);
  }

  private ActionListener colorAction() {
    return new BackgroundColorListener2(this);
  }

  private ActionListener saveAction() {
    return new SaveImageListener(this);
  }

 
  private ActionListener printAction() {
    return new ShowImageListener(this);
  }
}
