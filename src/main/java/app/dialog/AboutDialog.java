/*
 * Builds a modal, always-on-top about box: a logo picked by edition flag, a column of text lines,
 * a disabled OK button and a button that opens a fixed web page. buildInfoLines fills a nine-slot
 * string array with edition text, license state, bitness, free memory and graphics buffer use. The
 * constructor creates one label per non-null slot and keeps each label at the same index as its
 * slot. refreshAndShow displays the box: it rebuilds the lines, copies them into the existing
 * labels, enables OK and then blocks in setVisible until the dialog is closed.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import app.MainApp;
import app.ui2.LicenseCheck;
import app.ui2.LicenseUtil;
import image.JarImageLoader;

public class AboutDialog extends JDialog {
   String canceledMessage;
   /**
    * Row of underscores used as slot 3 of the info lines and as the text of separatorLabel.
    */
   private String separatorText = "_____________________________________________";
   /**
    * Indexed like the array from buildInfoLines; an entry stays null where that slot was null at
    * construction, and refreshAndShow skips such entries, so a line that first appears later is
    * not shown.
    */
   private JLabel[] infoLabels;
   private JLabel separatorLabel;
   private JButton okButton;

   public AboutDialog(Frame owner) {
      super(owner, MainApp.getAppTitle());
      this.canceledMessage = "Canceld";
      this.setLocationRelativeTo(owner);
      this.setBackground(new Color(200, 200, 200));
      this.addWindowListener(new AboutCloseAdapter(this));
      this.setModal(true);
      this.setAlwaysOnTop(true);
      this.buildInfoLines();
      this.getContentPane().setBackground(Color.WHITE);
      this.toFront();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      this.getContentPane().setLayout(gbl);
      ImageIcon ii = this.loadLogo();
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = MainApp.borderInsets;
      JLabel logoLabel = new JLabel(ii);
      // Both branches add the logo as the first full-width row; the else branch also creates
      // separatorLabel in a gold tone.
      if (MainApp.isTnoEdition) {
         this.getContentPane().add(logoLabel, gbc);
      } else {
         gbc.anchor = GridBagConstraints.NORTH;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.insets = MainApp.borderInsets;
         this.getContentPane().add(logoLabel, gbc);
         gbc.anchor = GridBagConstraints.NORTH;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.insets = MainApp.borderInsets;
         gbc.anchor = GridBagConstraints.NORTH;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.insets = MainApp.borderInsets;
         gbc.anchor = GridBagConstraints.NORTH;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.insets = MainApp.borderInsets;
         this.separatorLabel = new JLabel(this.separatorText);
         this.separatorLabel.setForeground(new Color(252, 215, 134));
      }

      String[] text = this.buildInfoLines();
      // Sized to all nine slots rather than to the count of non-null lines, so that indexes stay
      // aligned with buildInfoLines in refreshAndShow.
      this.infoLabels = new JLabel[text.length];

      for(int i = 0; i < text.length; ++i) {
         // Null slots get no label and no grid row, so the visible lines close up.
         if (text[i] != null) {
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = MainApp.borderInsets;
            this.infoLabels[i] = new JLabel(text[i]);
            this.infoLabels[i].setForeground(new Color(0, 0, 0));
            this.getContentPane().add(this.infoLabels[i], gbc);
         }
      }

      this.okButton = new JButton(MainApp.localize("OK"));
      this.okButton.addActionListener(this.createOkListener());
      // Width 1 starts a row with OK; the visit button added next with REMAINDER ends that same
      // row.
      gbc.gridwidth = 1;
      this.getContentPane().add(this.okButton, gbc);
      // OK stays disabled until refreshAndShow enables it.
      this.okButton.setEnabled(false);
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = MainApp.borderInsets;
      JButton visitButton = new JButton("visit Northwind Terrain Systems");
      visitButton.setBorderPainted(false);
      visitButton.setForeground(new Color(0, 0, 255));
      visitButton.addActionListener(this.createVisitListener());
      this.getContentPane().add(visitButton, gbc);
      this.pack();
      // pack fits the window to its contents, then 30 pixels of margin are added in each direction
      // before resizing is turned off.
      this.setSize(this.getWidth() + 30, this.getHeight() + 30);
      this.setResizable(false);
   }

   private ImageIcon loadLogo() {
      if (MainApp.isTnoEdition) {
         return new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/tnologo.jpg", this));
      } else {
         return new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/logo.jpg", this));
      }
   }

   public String[] buildInfoLines() {
      // Slots 0 to 8; any slot no branch fills stays null and gets no label.
      String[] infoLines = new String[9];
      String bits = System.getProperty("sun.arch.data.model");
      // Any data-model value containing 64 counts as 64-bit; every other value gives the 32-bit
      // text.
      int dpos = bits.indexOf("64");
      if (dpos == -1) {
         // Free memory is divided by 1048576 (2^20) into whole MB, e.g. 536870912 bytes shows as
         // 512.
         infoLines[7] = "32 BIT VERSION - Free memory (MB) " + MainApp.getFreeMemory() / 1048576L;
      } else {
         infoLines[7] = "64 BIT VERSION - Free memory (MB) " + MainApp.getFreeMemory() / 1048576L;
      }

      // Buffers times floats per buffer times 4 bytes per float, in MB: 8 buffers of 1048576
      // floats give 33554432 bytes, shown as 32. The used figure leaves out buffers currently held
      // in MainApp.floatBuffers.
      long gbuff = (long)(MainApp.bufferAllocCount * MainApp.bufferSizeFloats * 4) / 1048576L;
      long ubuff = (long)((MainApp.bufferAllocCount - MainApp.floatBuffers.size()) * MainApp.bufferSizeFloats * 4) / 1048576L;
      infoLines[8] = "Allocated graphics memory (MB): " + gbuff + " , used (MB) : " + ubuff;
      long daysleft = LicenseUtil.getRemainingDays();

      // 12000 remaining days stands for an unlimited license
      String effval = Long.toString(daysleft);
      if (daysleft == 12000L) {
         effval = "unlimited";
      }

      // The edition blocks fill slots first, and the unconditional writes after them replace slots
      // 0, 2 and 3. An edition's text therefore survives only in slot 1 and, for the reader
      // edition alone, in slots 4 to 6.
      if (MainApp.isTnoEdition) {
         if (LicenseCheck.isValid()) {
            infoLines[1] = "(c) 2001 - 2019 Northwind Terrain Systems";
         } else {
            infoLines[1] = "(c) 2001 - 2019 Northwind Terrain Systems";
         }

         infoLines[0] = MainApp.getAppTitle() + " Version " + "8.2.2  December 2021";
         infoLines[2] = "Distributed by TNO";
         infoLines[3] = "Topographical map based on Top50raster by Kadaster.nl";
      }

      if (MainApp.isLimitedEdition && MainApp.isReaderEdition) {
         if (LicenseCheck.isValid()) {
            infoLines[1] = "(c) 2001 - 2019 Northwind Terrain Systems";
         } else {
            infoLines[1] = "(c) 2001 - 2019 Northwind Terrain Systems";
         }

         infoLines[0] = MainApp.getAppTitle() + " Version " + "8.2.2  December 2021";
         infoLines[2] = "Project VLA12-2.1 - In opdracht van de Vlaamse overheid, Departement Leefmilieu, Natuur en Energie";
         infoLines[3] = " Afdeling Land en Bodembescherming, Ondergrond, Natuurlijke Rijkdommen";
         infoLines[4] = " Publicatie via http://dov.vlaanderen.be";
         infoLines[5] = "Digitaal Hoogtemodel Vlaanderen, DHM-raster100 v1.0,  gebruik volgens licentie, eigendom Departement MOW";
         infoLines[6] = "Waterbouwkundig Laboratorium en de Vlaamse Milieumaatschappij - Afdeling Operationeel Waterbeheer";
      } else if (LicenseCheck.isValid()) {
         infoLines[1] = "(c) 2001 - 2021 Northwind Terrain Systems";
      }

      infoLines[0] = MainApp.getAppTitle() + " ";
      infoLines[0] = infoLines[0] + " Version " + "8.2.2  December 2021";
      infoLines[2] = "Lakeside, EXAMPLELAND";
      infoLines[3] = this.separatorText;
      if (!MainApp.isReaderEdition) {
         // Queries the day count again; zero or more means a license is present, while below zero
         // puts the demo-mode message in slot 4 and leaves slots 5 and 6 null.
         if (LicenseUtil.getRemainingDays() > -1L) {
            // 13000 remaining days marks a trial license
            if (daysleft == 13000L) {
               infoLines[4] = "Trial license ";
               infoLines[5] = "User name : " + MainApp.readUserName();
            } else {
               infoLines[4] = "License validity (number of days) : " + effval;
               // For a regular license the user-name line shows the license type.
               infoLines[5] = "User name : " + LicenseUtil.getLicenseType();
            }

            infoLines[6] = "Directory " + MainApp.getAppDataDir();
         } else {
            infoLines[4] = MainApp.localize("Programm laeuft im Demo-Modus");
         }
      }

      return infoLines;
   }

   private ActionListener createVisitListener() {
      return new AboutVisitAction(this);
   }

   /**
    * Package-private so the visit action in this package can call it; the address goes to
    * MainApp.openUrl.
    */
   void openWebsite() {
      String urlStr = "http://www.viewer-home.example";
      MainApp.openUrl(urlStr);
   }

   private ActionListener createOkListener() {
      return new AboutOkAction(this);
   }

   /**
    * Recenters on MainApp.mainFrame each time rather than on the constructor's owner.
    */
   public void refreshAndShow() {
      this.setLocationRelativeTo(MainApp.mainFrame);
      this.okButton.setEnabled(true);
      // Rebuilt on every call because free memory, buffer use and license days change while the
      // program runs; each updated line is also echoed to standard output.
      String[] text = this.buildInfoLines();

      for(int i = 0; i < text.length; ++i) {
         if (text[i] != null && this.infoLabels[i] != null) {
            this.infoLabels[i].setText(text[i]);
            System.out.println(text[i]);
         }
      }

      this.setVisible(true);
   }
}
