/*
 * Builds custom mouse cursors on transparent ARGB images and caches each one in a static field
 * after its first request. A radius-indexed array holds a crosshair at slot 0 and circles of
 * growing size after it, and all of them are built together on the first getCursor call. Each tool
 * getter draws a GIF icon from the jar at the top edge, some with a crosshair over the center.
 * Image size, center and arm length are taken from MainApp.fontSize once, when the class
 * initializes, and every cursor puts its hotspot at (center, center).
 */
package app.ui2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import app.MainApp;
import image.JarImageLoader;

public class IconFactory {
  public static int counter = 0;

  /**
   * Set once getCursor has filled every slot of cursorCache; later calls just index the array.
   */
  private static boolean cursorsBuilt = false;

  private static Cursor moveCursor = null;
  private static Cursor moveCursorPlain = null;
  private static Cursor infoCursor = null;
  private static Cursor zoomCursor = null;
  private static Cursor zoomCursorPlain = null;
  private static Cursor infoCursorPlain = null;
  private static Cursor syncLogCursor = null;
  private static Cursor csCursor = null;
  private static Cursor syncLogCursorPlain = null;
  private static Cursor csCursorOffset = null;
  private static Cursor cutCursor = null;
  private static Cursor cutCursorPlain = null;

  /**
   * Slot 0 holds the crosshair, and slot i from 1 to 29 holds a circle built with size i - 1.
   */
  private static Cursor[] cursorCache = new Cursor[30];

  /**
   * Example with fontSize 12: center 12, an image of 24 by 24 pixels, and crosshair arms of 8
   * pixels reaching from 4 to 20 on each axis.
   */
  private static int center = MainApp.fontSize;
  private static int cursorSize = MainApp.fontSize * 2;
  private static int crossArm = MainApp.fontSize - 4;

  /**
   * Returns the cached cursor for the given size: a crosshair for 0, otherwise a circle.
   * All cursors are built on the first call.
   */
  public static Cursor getCursor(int cursorRadius) {
    // Radii above 29 are clamped to the last slot, so any larger request gets the biggest circle.
    if (cursorRadius > cursorCache.length - 1) {
      cursorRadius = cursorCache.length - 1;
    }
    if (cursorsBuilt) {
      return cursorCache[cursorRadius];
    }
    // Built in one pass: slot 1 gets size 0, a circle of zero diameter, and slot 29 gets size 28.
    for (int i = 1; i < 30; i++) {
      cursorCache[i] = createCircleCursor(i - 1);
    }
    // The crosshair in slot 0 has arms of 10 pixels whatever the font size.
    cursorCache[0] = createCrosshairCursor(10);
    cursorsBuilt = true;
    return cursorCache[cursorRadius];
  }

  /**
   * Draws a circle of diameter 2 * pSize centered on the hotspot, plus a one-pixel dot at the
   * hotspot. Example with center 12 and pSize 4: diameter 8 and a bounding box starting at (8, 8),
   * so the ring lies 4 pixels from the hotspot. A diameter larger than cursorSize is cut off at
   * the image edge, for example pSize 13 in a 24-pixel image.
   */
  private static Cursor createCircleCursor(int pSize) {
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    // Pixels not painted later stay transparent, so only the drawn shapes appear in the cursor.
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    int zRadius = 2 * pSize;
    g2d.setColor(new Color(56, 56, 56, 255));
    // A zero-width stroke draws the thinnest lines the device supports.
    g2d.setStroke(new BasicStroke(0));
    g2d.drawOval(center - zRadius / 2, center - zRadius / 2, zRadius, zRadius);
    // Cursorposition markieren
    g2d.drawLine(center, center, center, center);
    // The name carries the diameter, so each circle cursor has a distinct name.
    return Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyCursor" + Integer.toString(zRadius));
  }

  /**
   * Move icon with its top-left corner at (center - 2, 0), starting at the top edge just left of
   * the hotspot column, with a crosshair over it. It is built on the first call and the same
   * object is returned afterwards.
   */
  public static Cursor getMoveCursor() {
    if (moveCursor != null) {
      return moveCursor;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/MOVE.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    // The crosshair is drawn after the icon, so its lines lie on top of the icon's pixels.
    g2d.drawLine(center, center - crossArm, center, center + crossArm);
    g2d.drawLine(center - crossArm, center, center + crossArm, center);
    // The tool cursors share the name "MyInfo" and differ by image.
    moveCursor = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return moveCursor;
  }

  /**
   * Same move icon at the same position as getMoveCursor but without the crosshair; it is cached
   * in its own field.
   */
  public static Cursor getMoveCursorPlain() {
    if (moveCursorPlain != null) {
      return moveCursorPlain;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/MOVE.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    moveCursorPlain = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return moveCursorPlain;
  }

  /**
   * SYNLOG icon at the same position as the move icon, with a crosshair on top.
   */
  public static Cursor getSyncLogCursor() {
    if (syncLogCursor != null) {
      return syncLogCursor;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/SYNLOG.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    g2d.drawLine(center, center - crossArm, center, center + crossArm);
    g2d.drawLine(center - crossArm, center, center + crossArm, center);
    syncLogCursor = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return syncLogCursor;
  }

  /**
   * CS icon with a crosshair, laid out like the move cursor.
   */
  public static Cursor getCsCursor() {
    if (csCursor != null) {
      return csCursor;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    // The icon's top-left corner goes at (center-2, 0), as for the other crosshair cursors.
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/CS.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    g2d.drawLine(center, center - crossArm, center, center + crossArm);
    g2d.drawLine(center - crossArm, center, center + crossArm, center);
    csCursor = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return csCursor;
  }

  /**
   * SYNLOG icon only, with no crosshair.
   */
  public static Cursor getSyncLogCursorPlain() {
    if (syncLogCursorPlain != null) {
      return syncLogCursorPlain;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/SYNLOG.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    syncLogCursorPlain = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return syncLogCursorPlain;
  }

  /**
   * CS icon drawn at x = center + 4, six pixels right of where the other cursors put their icons,
   * with no crosshair. For example, with center 12 the icon starts at x 16 instead of 10.
   */
  public static Cursor getCsOffsetCursor() {
    if (csCursorOffset != null) {
      return csCursorOffset;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/CS.GIF", MainApp.mainWindow), center + 4, 0, MainApp.mainWindow);
    csCursorOffset = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return csCursorOffset;
  }

  /**
   * INFO icon with a crosshair on top.
   */
  public static Cursor getInfoCursor() {
    if (infoCursor != null) {
      return infoCursor;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/INFO.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    g2d.drawLine(center, center - crossArm, center, center + crossArm);
    g2d.drawLine(center - crossArm, center, center + crossArm, center);
    infoCursor = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return infoCursor;
  }

  /**
   * INFO icon only, with no crosshair.
   */
  public static Cursor getInfoCursorPlain() {
    if (infoCursorPlain != null) {
      return infoCursorPlain;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/INFO.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    infoCursorPlain = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return infoCursorPlain;
  }

  /**
   * ZOOM icon with a crosshair on top.
   */
  public static Cursor getZoomCursor() {
    if (zoomCursor != null) {
      return zoomCursor;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOM.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    g2d.drawLine(center, center - crossArm, center, center + crossArm);
    g2d.drawLine(center - crossArm, center, center + crossArm, center);
    zoomCursor = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return zoomCursor;
  }

  /**
   * ZOOM icon without a crosshair.
   */
  public static Cursor getZoomCursorPlain() {
    if (zoomCursorPlain != null) {
      return zoomCursorPlain;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOM.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    zoomCursorPlain = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return zoomCursorPlain;
  }

  /**
   * CUT icon with a crosshair on top.
   */
  public static Cursor getCutCursor() {
    if (cutCursor != null) {
      return cutCursor;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/CUT.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    g2d.drawLine(center, center - crossArm, center, center + crossArm);
    g2d.drawLine(center - crossArm, center, center + crossArm, center);
    cutCursor = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return cutCursor;
  }

  /**
   * CUT icon without a crosshair.
   */
  public static Cursor getCutCursorPlain() {
    if (cutCursorPlain != null) {
      return cutCursorPlain;
    }
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.drawImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/CUT.GIF", MainApp.mainWindow), center - 2, 0, MainApp.mainWindow);
    g2d.setColor(new Color(56, 56, 56, 255));
    cutCursorPlain = Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyInfo");
    return cutCursorPlain;
  }

  /**
   * Draws a horizontal and a vertical line through the hotspot, each reaching pSize pixels on both
   * sides; with center 12 and pSize 10 they span 2 to 22. When pSize exceeds center, the arms run
   * past the image edge and are clipped.
   */
  private static Cursor createCrosshairCursor(int pSize) {
    BufferedImage bufferedImage = new BufferedImage(cursorSize, cursorSize, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bufferedImage.getGraphics();
    g2d.setColor(new Color(0, 0, 0, 0)); // Transparenz
    g2d.fillRect(0, 0, cursorSize, cursorSize);
    g2d.setColor(new Color(56, 56, 56, 255));
    g2d.setStroke(new BasicStroke(0));
    g2d.drawLine(center, center - pSize, center, center + pSize);
    g2d.drawLine(center - pSize, center, center + pSize, center);
    return Toolkit.getDefaultToolkit().createCustomCursor(bufferedImage, new Point(center, center), "MyCrossHair");
  }
  
}
