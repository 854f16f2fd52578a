/*
 * Builds a square Swing icon filled with one solid color, its side two pixels less than
 * MainApp.fontSize; a font size of 14 gives a 12-pixel square.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import app.MainApp;

public class ColorIcon
{
    public static Icon colorIcon(Color color)
    {
        BufferedImage bufferedimage=new BufferedImage(MainApp.fontSize-2,
                MainApp.fontSize-2,BufferedImage.TYPE_INT_RGB);
        Graphics g=bufferedimage.getGraphics();
        g.setColor(color);
        g.fillRect(0,0,MainApp.fontSize-2,MainApp.fontSize-2);
        return new ImageIcon(bufferedimage);
    }
}
