package app.ui;

import app.MainApp;
import app.ui2.LicenseCheck;
import image.ImageUtils;
import image.JarImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class SplashWindow extends JFrame {
    private JProgressBar progressBar;
    /**
     * Scaled RGB copy that paint draws; it stays null when no image loaded.
     */
    private BufferedImage splashImage;
    private Image splash = null;
    private MouseAdapter mouseListener = null;
    /**
     * Package-visible so that SplashTimerListener can stop it on its first tick.
     */
    Timer timer = null;
    /**
     * Text height and line step in pixels. The constructor resets it to a thirtieth of the scaled
     * image height; 12 remains only when no image loaded.
     */
    private int lineSpacing = 12;

    public SplashWindow () {
        super();


        setUndecorated(true);

        progressBar = new JProgressBar();

        getContentPane().add(progressBar, BorderLayout.SOUTH);
        // The delay is 4000 ms. The timer does not start here; startTimer starts it.
        timer = new Timer(4000, createTimerListener());
        // Closing this window exits the whole application.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));

        mouseListener = new SplashMouseListener(this);

        this.addMouseListener(mouseListener);

        // Image choice order: the TNO edition wins over every other edition flag, then the limited
        // edition (reader or not), then full versus reader.
        if (MainApp.isTnoEdition) {
            splash = JarImageLoader.loadJarImage(MainApp.classPath, "images/TNO_Splash.jpg", this);
        } else if (MainApp.isLimitedEdition) {
            if (MainApp.isReaderEdition)
                splash = JarImageLoader.loadJarImage(MainApp.classPath, "images/vlaanderen_splash.jpg", this);
            else
                splash = JarImageLoader.loadJarImage(MainApp.classPath, "images/splashXL.jpg", this);
        } else if (!MainApp.isReaderEdition) {
            splash = JarImageLoader.loadJarImage(MainApp.classPath, "images/splashMX.jpg", this);
        } else {
            splash = JarImageLoader.loadJarImage(MainApp.classPath, "images/splashReader.jpg", this);
        }
        if (splash != null) {
            GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice device[] = g.getScreenDevices();
            // The first screen is the default. A second screen replaces it only when it is wider,
            // and screens beyond the second are ignored.
            GraphicsDevice primaryDevice = device[0];
            if (device.length >1)
            {
                GraphicsDevice sec = device[1];
                if (primaryDevice.getDefaultConfiguration().getBounds().width < sec.getDefaultConfiguration().getBounds().width)
                {
                    primaryDevice = sec;
                }

            }
            // Temporary size 50 pixels short of the screen; the image size replaces it below.
            this.setSize(primaryDevice.getDefaultConfiguration().getBounds().width - 50, primaryDevice.getDefaultConfiguration().getBounds().height - 50);
            System.out.println("Screen size =" + primaryDevice.getDefaultConfiguration().getBounds().width + " * " + primaryDevice.getDefaultConfiguration().getBounds().height);
            int targetWidth = primaryDevice.getDefaultConfiguration().getBounds().width / 3;
            int targetHeight = primaryDevice.getDefaultConfiguration().getBounds().height / 3;
            Frame awtTemplate = new Frame();
            // Copies the loaded image into an RGB buffer that can be scaled; the new Frame serves
            // only as the image observer.
            splashImage = new BufferedImage(splash.getWidth(awtTemplate), splash.getHeight(awtTemplate), BufferedImage.TYPE_INT_RGB);
            Graphics g2 = splashImage.getGraphics();
            g2.drawImage(splash, 0, 0, awtTemplate);
            g2.dispose();
            // Example: a 1200x800 image on a 1920x1080 screen is wider than tall, so scale =
            // 640/1200 ≈ 0.533, giving about 640x427. A portrait image is fitted to a height of
            // 360 instead.
            float scale = 1;
            if (splashImage.getWidth() > splashImage.getHeight())
                scale = (float)targetWidth / splashImage.getWidth();
            else
                scale = (float)targetHeight / splashImage.getHeight();

            splashImage = ImageUtils.scaleImage(splashImage, scale, scale, AffineTransformOp.TYPE_BILINEAR);
            toFront();
            setSize(splashImage.getWidth(), splashImage.getHeight());
            // Example: a scaled height of 427 gives lineSpacing 14, which paint uses both as the
            // font size and as the line step.
            lineSpacing = splashImage.getHeight() / 30;
            setLocationRelativeTo(null);
            setVisible(true);
            setAlwaysOnTop(true);
            // Draws at once with the window's own graphics instead of waiting for a queued
            // repaint.
            paint(getGraphics());
        }
    }

    public void startTimer() {
        timer.start();
    }

    private ActionListener createTimerListener() {
        return new SplashTimerListener(this);
    }

    public final void paint(Graphics g) {
        toFront();
        g.drawImage(splashImage, 0, 0, this);
        final Color splashGreen = new Color(54, 146, 52);
        final Color splashBlue = new Color(0, 120, 200);
        g.setColor(Color.GRAY);
        g.setFont(new Font("Dialog", Font.ITALIC, 14));
        // A reader edition that is also the TNO edition shows the bare image with no text.
        if (MainApp.isTnoEdition && MainApp.isReaderEdition) {
            return;
        }
        if (MainApp.isLimitedEdition) {
            if (MainApp.isReaderEdition) {
                g.setFont(new Font("Dialog", Font.ITALIC, lineSpacing));
                g.setColor(Color.GRAY);
                g.drawString(MainApp.getAppTitle() + " Version " + "8.2.2  December 2021", 20, (int) splashImage.getHeight() - 3 * lineSpacing);
                if (LicenseCheck.isValid()) {
                    g.drawString("(c) Example Geodata Ltd", 20, (int) splashImage.getHeight() - 5 * lineSpacing);
                } else {
                    g.drawString("(c) Example Geodata Ltd", 20, (int)splashImage.getHeight() - 5 * lineSpacing);
                }
                return;
            }
        }
        g.setColor(splashBlue);
        g.setFont(new Font("Calibri", Font.PLAIN, lineSpacing));
        g.drawString(MainApp.getAppTitle() + " Version " + "8.2.2  December 2021", 50, (int) splashImage.getHeight() - 3 * lineSpacing);
        if (LicenseCheck.isValid()) {
            g.drawString("(c) Example Geodata Ltd", 50, (int) splashImage.getHeight() - lineSpacing);
        } else {
            g.drawString("(c) Example Geodata Ltd", 50, (int)splashImage.getHeight() - lineSpacing);
        }
    }

    /**
     * Raises the window and draws the bar immediately with its own graphics instead of queuing a
     * repaint.
     */
    public void setProgress (int i) {
        toFront();
        progressBar.setValue(i);
        progressBar.validate();
        Graphics progressGraphics = progressBar.getGraphics();
        progressBar.paint(progressGraphics);
        progressGraphics.dispose();
    }

    /**
     * Hiding clears always-on-top first. Every call, whether showing or hiding, then sends a
     * WINDOW_CLOSED event to this window's listeners.
     */
    public void setVisible (boolean show) {
        if (!show)
            setAlwaysOnTop(false);
        super.setVisible(show);
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSED));
    }
}
