/*
 * Draws a BohrProfileLayer through a view held in three numbers: offsetX, offsetY and scale, the
 * world units per pixel. Keys, mouse drags, the wheel, zoomIn/zoomOut/fitView and a drawn
 * rectangle in mode 2 each build a new ViewState and pass it to setView. setView applies the
 * state, appends it to history and repaints at once. undoView steps that history back and tells
 * the host DrillLogPane whether restore is still possible. Until setData supplies a renderer,
 * nothing but the background is drawn and mouseMoved reports nothing.
 */
package app.ui3;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.ui2.IconFactory;
import app.ui2.WorldInfo;
import profile.BohrProfileLayer;

final class PlotPanel extends JPanel implements KeyListener,
        MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * Pixel distances are multiplied by this value to get world distances, and paintComponent
     * divides the offsets by it before handing them to the renderer. zoomIn divides it, so a
     * smaller value shows less of the model.
     */
    private float scale;

    /**
     * It stays 0 in this class, so key presses within 20 ms of the last handled one are dropped
     * and the wheel check compares against 0 ms.
     */
    private long keyDelay = 0L;
    private long lastWheelTime = System.currentTimeMillis();
    private final float unitScale = 1.0f;
    /**
     * Holds ViewState snapshots, one appended per setView. The last entry is the current view, and
     * undoView returns to the one before it.
     */
    private final Vector history;

    // Mouse tracking
    private int pressX, dragX;
    private int pressY, dragY;
    private boolean selecting = false;
    private Cursor cursor;

    private DrillLogPane host;
    private float offsetX;
    private float offsetY;
    private int mode = 0; // 1 = move cursor, 2 = rectangle zoom
    /**
     * These are the model bounds, filled from WorldInfo in setData. fitView treats minY - maxY as
     * the vertical extent, so minY is the top.
     */
    private float minX, minY, maxX, maxY;
    private WorldInfo dataModel;
    private BohrProfileLayer renderer;
    /**
     * This size is reapplied as the preferred size after every paint. It starts at 800x600 and is
     * replaced by the renderer's draw size once a renderer exists.
     */
    private Dimension panelSize = new Dimension(800, 600);
    private boolean keyHandled = false;
    private long lastKeyTime = System.currentTimeMillis();
    private Color background = Color.white;

    public PlotPanel(DrillLogPane host) {
        this.host = host;
        history = new Vector();
        offsetX = -15.0f;
        // A panel not yet laid out has height 0, so offsetY starts at 0 here.
        offsetY = (float) getHeight();
        scale = 100f;
        minX = 1E33f;
        maxX = -1E33f;
        minY = -1E33f;
        maxY = 1E33f;
        this.setBackground(Color.white);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
        cursor = Cursor.getDefaultCursor();
        // The panel listens to its own events. Key events arrive only while it has focus, which
        // the click and press handlers request.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
        this.addKeyListener(this);
    }

    /**
     * reset false means new data: history is cleared and fitView pushes a single fitted entry, so
     * restore stays disabled. reset true keeps the view and history and only repaints.
     */
    public final void setData(BohrProfileLayer renderer,
            WorldInfo dataModel, boolean reset) {
        this.renderer = renderer;
        this.dataModel = dataModel;
        this.minX = (float) this.dataModel.getOrigin().x;
        this.minY = (float) this.dataModel.getOrigin().y;
        this.maxX = (float) this.dataModel.getBottomRight().x;
        this.maxY = (float) this.dataModel.getBottomRight().y;

        if (!reset) {
            history.clear();
            this.fitView();
            host.setRestoreEnabled(false);
        } else {
            this.paintComponent(this.getGraphics());
        }
    }

    void setView(ViewState v) {
        this.offsetX = v.offsetX;
        this.offsetY = v.offsetY;
        this.scale = v.scale;

        if (renderer != null) {
            renderer.setScale(this.scale);
        }

        // History gets its own ViewState rather than the caller's object.
        ViewState s = new ViewState(v.offsetX, v.offsetY, v.scale);
        history.add(s);

        // With one entry there is nothing earlier to return to. For example, right after setData's
        // fitView the size is 1 and restore stays off.
        if (history.size() > 1) {
            host.setRestoreEnabled(true);
        }

        paintComponent(this.getGraphics());
    }

    /**
     * Restores the second-to-last entry and drops the last one. For example, history [A,B,C] shows
     * B and becomes [A,B]. It bypasses setView, which would append again, and does nothing with
     * fewer than two entries.
     */
    public final void undoView() {
        if (history.size() > 1) {
            ViewState lastV = (ViewState) history.get(history.size() - 2);
            this.offsetX = lastV.offsetX;
            this.offsetY = lastV.offsetY;
            this.scale = lastV.scale;
            history.removeElementAt(history.size() - 1);

            if (history.size() <= 1) {
                host.setRestoreEnabled(false);
            }

            if (renderer != null) {
                renderer.setScale(this.scale);
            }

            this.paintComponent(this.getGraphics());
        }
    }

    /**
     * Each axis gets units per pixel, and the larger value is used so the whole extent fits. For
     * example, an 800x600 panel with X 0..4000 gives scaleX 5, and Y 100 to -2900 gives
     * (3000+10)/600 ≈ 5.02, so 5.02 is used.
     */
    public final void fitView() {
        float scaleX, scaleY;
        scaleX = (this.maxX - this.minX) / this.getWidth();
        scaleY = (this.minY - this.maxY + 10) / this.getHeight();

        float finalScale;
        if (scaleY > scaleX) {
            finalScale = scaleY;
        } else {
            finalScale = scaleX;
        }

        ViewState scale = new ViewState(this.minX, 20, finalScale);
        setView(scale);
    }

    public final void zoomOut() {
        // Offsets are scaled together with scale, so offset/scale (the pixel offset given to the
        // renderer) stays the same. The screen origin stays put while the view widens by 1.5.
        ViewState curr = new ViewState(this.offsetX * 1.5f, this.offsetY * 1.5f, this.scale * 1.5f);
        setView(curr);
    }

    public final void zoomIn() {
        ViewState curr = new ViewState(this.offsetX / 1.5f, this.offsetY / 1.5f, this.scale / 1.5f);
        setView(curr);
    }

    /**
     * View methods also call this directly with getGraphics(), which can be null when the panel is
     * not displayable. That is why g is checked.
     */
    @Override
    public final void paintComponent(Graphics g) {
        if (g != null) {
            g.setPaintMode();
            this.setBackground(this.background);
            super.paintComponent(g);
            Point2D.Float offsets = new Point2D.Float();

            if ((this.getWidth() > 0) & (this.getHeight() > 0)) {
                g.setColor(this.background);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setXORMode(Color.white);
                // The wait cursor shows only while the renderer draws. The stored cursor is
                // restored at the end.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // World offsets become pixel offsets here. For example, offsetX 300 at scale 5
                // gives 60.
                offsets.x = this.offsetX / this.scale;
                offsets.y = this.offsetY / this.scale;

                if (renderer != null) {
                    renderer.setUnitScale(this.unitScale);
                    renderer.setScale(this.scale);
                    g.setPaintMode();
                    Font oldFont = g.getFont();
                    // The dialog font is set only around the renderer's paint, and the previous
                    // font is restored afterwards.
                    g.setFont(MainApp.dialogFont);
                    renderer.paint(g, offsets);
                    g.setFont(oldFont);
                    g.setXORMode(Color.white);
                    panelSize = renderer.getDrawSize();
                }

                this.setCursor(cursor);
                g.dispose();
            }
        }

        // This runs even when g was null, so the preferred size follows the renderer's last draw
        // size and revalidate lets the parent layout pick it up.
        this.setPreferredSize(panelSize);
        this.revalidate();
    }

    @Override
    public void keyPressed(KeyEvent ke) {
        if (System.currentTimeMillis() - this.lastKeyTime < this.keyDelay + 20) {
            return;
        }

        lastKeyTime = System.currentTimeMillis();
        int dX = 0;
        int dY = 0;
        int move;

        int moveDist = this.getHeight();

        if (this.getHeight() > this.getWidth()) {
            moveDist = this.getWidth();
        }

        // The step is a thirtieth of the smaller side, using integer division first, with its sign
        // set by MainApp.moveDirection. For example, a 600x800 panel with moveDirection 1 gives 20
        // * -1 = -20, so Left sets dX to 20.
        move = moveDist / 30 * (MainApp.moveDirection * -1);
        keyHandled = true;

        if (ke.getKeyCode() == KeyEvent.VK_LEFT || ke.getKeyCode() == KeyEvent.VK_A) {
            dX = -move;
        }

        if (ke.getKeyCode() == KeyEvent.VK_RIGHT || ke.getKeyCode() == KeyEvent.VK_D) {
            dX = +move;
        }

        if (ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_W) {
            dY = -move;
        }

        if (ke.getKeyCode() == KeyEvent.VK_DOWN || ke.getKeyCode() == KeyEvent.VK_S) {
            dY = +move;
        }

        // The pixel step is converted to world units. For example, dX 20 at scale 5 lowers offsetX
        // by 100. Keys other than the eight checked leave dX and dY at 0 but still append an
        // unchanged view.
        this.offsetX -= (float) dX * this.scale;
        this.offsetY -= (float) dY * this.scale;

        ViewState curr = new ViewState(this.offsetX, this.offsetY, this.scale);
        setView(curr);
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        if (keyHandled) {
            keyHandled = false;
            return;
        }
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // Clicking takes focus so that key panning works afterwards.
        this.requestFocus();
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        this.setCursor(cursor);
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
        pressX = me.getX();
        pressY = me.getY();
        dragX = pressX;
        dragY = pressY;
        this.requestFocus();

        // XOR drawing erases a line when the same line is drawn twice. mouseDragged and
        // mouseReleased rely on this to remove the previous outline, and here the outline starts
        // as a single point.
        if (mode == 2) {
            selecting = true;
            Graphics g = this.getGraphics();
            g.setXORMode(Color.white);
            g.drawLine(pressX, pressY, dragX, pressY);
            g.drawLine(dragX, pressY, dragX, dragY);
            g.drawLine(dragX, dragY, pressX, dragY);
            g.drawLine(pressX, dragY, pressX, pressY);
            g.dispose();
        } else if (mode == 1) {
            this.setCursor(IconFactory.getMoveCursor());
            // The move cursor is also kept in cursor, so mouseEntered and the end of each paint
            // restore it.
            cursor = IconFactory.getMoveCursor();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // Outside rectangle selection, release pans by the drag distance in world units. For
        // example, a press at x 100 and release at 160 with scale 2 gives offsetX -= -120.
        if (!selecting) {
            this.offsetX -= (pressX - me.getX()) * this.scale;
            this.offsetY -= (pressY - me.getY()) * this.scale;
            ViewState curr = new ViewState(this.offsetX, this.offsetY, this.scale);
            setView(curr);
        } else if (selecting) {
            // Drawing the last outline again removes it before the view changes.
            Graphics g = this.getGraphics();
            g.setXORMode(Color.white);
            g.drawLine(pressX, pressY, dragX, pressY);
            g.drawLine(dragX, pressY, dragX, dragY);
            g.drawLine(dragX, dragY, pressX, dragY);
            g.drawLine(pressX, dragY, pressX, pressY);
            g.dispose();
            selecting = false;
            float pW = 0;
            float pH = 0;
            // Each value is the ratio of panel size to rectangle size. A zero side gives float
            // Infinity here, and the check below then skips the zoom.
            pW = (float) this.getWidth() / Math.abs(pressX - dragX);
            pH = (float) this.getHeight() / Math.abs(pressY - dragY);

            if ((pressX != dragX) & (pressY != dragY)) {
                // The offset moves to the rectangle's top-left corner, whichever way the drag
                // went.
                if (pressX < dragX) {
                    this.offsetX -= (float) pressX * this.scale;
                } else {
                    this.offsetX -= (float) dragX * this.scale;
                }

                if (pressY < dragY) {
                    this.offsetY -= (float) pressY * this.scale;
                } else {
                    this.offsetY -= (float) dragY * this.scale;
                }

                // Dividing by the smaller ratio keeps the whole rectangle visible. For example, an
                // 800x600 panel with a 200x100 rectangle gives pW 4 and pH 6, so scale is divided
                // by 4.
                if (pW < pH) {
                    this.scale /= pW;
                } else {
                    this.scale /= pH;
                }

                ViewState curr = new ViewState(this.offsetX, this.offsetY, this.scale);
                this.setView(curr);
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        float x, y;

        // Only rectangle selection reacts to dragging: the old outline is erased, the corner
        // moves, and the new outline is drawn.
        if (selecting) {
            Graphics g;
            g = this.getGraphics();
            g.setXORMode(java.awt.Color.white);
            g.drawLine(pressX, pressY, dragX, pressY);
            g.drawLine(dragX, pressY, dragX, dragY);
            g.drawLine(dragX, dragY, pressX, dragY);
            g.drawLine(pressX, dragY, pressX, pressY);
            dragX = me.getX();
            dragY = me.getY();
            g.drawLine(pressX, pressY, dragX, pressY);
            g.drawLine(dragX, pressY, dragX, dragY);
            g.drawLine(dragX, dragY, pressX, dragY);
            g.drawLine(pressX, dragY, pressX, pressY);
            // The cursor's world position goes to the host. y subtracts because screen y grows
            // downward.
            x = this.offsetX + (me.getX() * this.scale);
            y = this.offsetY - (me.getY() * this.scale);
            host.showCoordinates(x, y);
            g.dispose();
        }
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        float x;

        // The first value is offsetY - mouseY * scale, and the second is that value plus the
        // model's elevation. Nothing is sent before setData sets a renderer.
        if (renderer != null) {
            x = this.offsetY - (me.getY() * this.scale);
            host.showCoordinates(x, (float) renderer.getModel().getElevation() + x);
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent wheel) {
        // Wheel zoom can be switched off on the command line (-noWheelZoom).
        if (!MainApp.wheelZoom) {
            return;
        }

        if (System.currentTimeMillis() - lastWheelTime < keyDelay * 1.2) {
            return;
        }

        lastWheelTime = System.currentTimeMillis();

        // A positive product zooms in by dividing by 1.1. Zero or negative multiplies by 1.1.
        // Offsets scale together with scale, as in zoomIn and zoomOut.
        if (wheel.getWheelRotation() * MainApp.moveDirection > 0) {
            ViewState curr = new ViewState(this.offsetX / 1.1F, this.offsetY / 1.1F, this.scale / 1.1f);
            setView(curr);
        } else {
            ViewState curr = new ViewState(this.offsetX * 1.1f, this.offsetY * 1.1f, this.scale * 1.1f);
            setView(curr);
        }
    }

    /**
     * Only mode 1 gets the move cursor. mousePressed starts a rectangle only in mode 2, and every
     * other mode pans on release.
     */
    public final void setMode(int mode) {
        this.mode = mode;

        if (mode == 1) {
            cursor = IconFactory.getMoveCursor();
        } else {
            cursor = Cursor.getDefaultCursor();
        }
    }

    public final void setBackgroundColor(Color newBG) {
        this.setBackground(newBG);
        host.setBackground(newBG);
        // The field must change too, because paintComponent resets the background from it on every
        // paint and would otherwise revert the colour.
        this.background = newBG;
        paintComponent(getGraphics());
    }

}
