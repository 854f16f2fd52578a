/*
 * Draws layers inside a bounding box with JOGL's fixed-function pipeline and turns mouse, wheel,
 * key and timer events into changes of a Keyframe view state. Each change is followed by refresh,
 * which calls drawable.display() and then refreshes any linked view. display lays out one, two or
 * four viewports and calls drawScene per eye; drawScene rotates by azimuth and elevation, places
 * labels via toWorldCoords, then scales into data units. updateBounds must follow any bounds or
 * exaggeration change, since it sets the MainApp offsets, shifts and scale that all drawing
 * shares. For picking, display calls pickAt instead, which renders color-coded ids or coordinates
 * and reads one pixel.
 */
package app.render;

import app.ui2.NormalCalculator;
import app.ui2.LogEntry;
import app.ui2.MathUtil;
import app.ui2.GeometryUtil;

import app.MainApp;
import app.math.Point3d;
import app.math.Vector3f;
import app.model2.TinModelBuilder;
import app.listener.DataSetListener;
import app.listener.PointListener;
import app.voxel.io.VoxelModel;
import profile.Layer;
import profile.GeologicalUnit;
import profile.DrillLogMap;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.swing.Timer;

// OpenGL renderer of the 3D scene: layers, axes, labels, stereo views and color picking
public class SceneView implements GLEventListener, ActionListener, KeyListener, MouseListener,
        MouseMotionListener, MouseWheelListener, DataSetListener{

 /**
  * Degrees added to the elevation each time display renders, so a nonzero value makes every
  * refresh turn the scene a step; startSpin and setSpinSpeed set it together with the spin timer.
  */
 private  double  rotationSpeed = 0;
 private  long lastKeyTime = System.currentTimeMillis();
 /**
  * When true, display swaps the buffers itself after drawing; init turns off JOGL's automatic
  * swap, so without this swap a finished frame would stay in the back buffer.
  */
 private  boolean swapOnDisplay = true;
 /**
  * Another SceneView that is refreshed after this one and follows its animation frames.
  */
 private  SceneView linkedView  = null;
 private  float[] crosshairColor = new float[]{ 0.4f, 0.4f, 0.4f,0.0f };
 /**
  * Crosshair position in data coordinates. setBounds puts it at the box center, onDataSet and
  * onDataSetWithLabels overwrite it, and drawCrosshair clamps it into the box in place.
  */
 private  Point3d pickPoint = new Point3d(0.5 , 0.5, 0.5);
 private  boolean dragRotate = false;
 private  boolean debugGl = false;
 private  boolean drawing = false;
 /**
  * Rebuilt by display on every frame in exploded mode: visible geological units first, then
  * visible drill log maps, each group in reverse item order. drawScene spreads the objects by
  * their position in this list.
  */
 private  Vector visibleObjects = new Vector();
 private  boolean showExtraLines = false;
 private  boolean hoverEnabled = false;
 private  boolean firstInit = true;
 private  double farClip = 20.0;
 private  String fontName = "Dialog";
 private  int fontStyle = Font.PLAIN;
 private  float labelSize = 0;
 private  GL2 gl;
 private  GLAutoDrawable drawable;
 private  GLU glu;
 private  int viewHeight;
 private  Vector pickListeners = new Vector();
 private  boolean initialized = false;
 /**
  * When set, a click (press and release within 3 pixels) runs the coordinate pick passes in
  * mouseReleased.
  */
 private  boolean pickArmed = false;
 private  boolean renderEnabled = true;
 private  double eyeSeparation = 0.25;
 private  boolean showLabels = true;
 private  Point3d savedPickPoint = new Point3d(0,0,1);
 /**
  * Channel mask for the first anaglyph eye: 0 writes red only, 1 green, 2 blue, 3 green and blue.
  * colorMaskValue uses the same codes for the second eye, and keyReleased sets the two to opposite
  * values.
  */
 private  int  colorMaskMode = 0;
 private  Layer selectedObject = null;
 /**
  * Set while display renders; a display call arriving meanwhile skips the whole render block.
  */
 private  boolean rendering = false;
 private  boolean dragEnabled = true;
 private  final Timer spinTimer;
 /**
  * View state shared with the rest of the program through MainApp.viewState: angles, pan, zoom
  * angle, display modes and the item list. It is replaced whole by setViewState and by frame
  * animation.
  */
 private  Keyframe viewState = null;
 private  int pickX = 0;
 private  int pickY = 0;
 private  Vector3f lightDirection = new Vector3f(0, 0.5f, 0.5f);
 private  boolean animating = false;
 private  boolean needsRebuild = false;
 private  double nearClip = 2.0;
 private  int lastMouseX = 0;
 private  int lastMouseY = 0;
 private  String glVersion = "1.0";
 private  boolean selectionPass = false;
 /**
  * With pickArmed, a successful coordinate pick calls createSdlAtPoint with the picked x and y
  * instead of printing object info.
  */
 private  boolean pickPending = false;
 /**
  * One float, reused by every glReadPixels in pickAt; each read overwrites index 0.
  */
 private  FloatBuffer pixelReadBuffer = NativeBuffers.allocateFloats(1);
 private  int pressX;
 private  int pressY;
 private  Point3d tmpPoint = new Point3d(0,0,0);
 private  float[] axisColor = new float[]{0.25f, 0.25f,0.25f,1f };
 private  float[] lightColor = new float[]{0.4f, 0.4f,0.4f, 1.0f };
 private  float[] materialColor = new float[]{0.35f, 0.35f, 0.35f,1f };
 private  int  colorMaskValue = 3;
 /**
  * Data-to-world factor from updateBounds, one over the larger horizontal range, applied to x, y
  * and, times exaggeration, to z.
  */
 private  double  scale;
 private  boolean drawGrid = true;
 /**
  * Tick label objects per axis. Their texts are the formatted tick values, and the grid and label
  * code parse them back with parseDouble or parseFloat to place lines and labels, so the texts
  * must stay plain numbers.
  */
 private  Vector  xLabels = new Vector();
 private  Vector  yLabels = new Vector();
 private  Vector  zLabels = new Vector();
 /**
  * Same texts as zLabels, created with a 90 degree rotation; drawAxisLabels picks one of each pair
  * by elevation, so the two lists must stay the same length and order.
  */
 private  Vector  zLabelsRotated = new Vector();
 /**
  * Multiplier applied to mouse coordinates by setPickPixel before they are used as pick pixels.
  * Example: factor 2 turns (100, 50) into (200, 100).
  */
 private  double pickFactor = 1.0;
 private  boolean  spinStopped = true;
 /**
  * While true, refresh returns at once. actionPerformed sets it on the linked view so its
  * setViewState and updateBounds, which reach refresh through setTranslationScale, do not render
  * an intermediate frame.
  */
 private  boolean suppressRefresh = false;
 /**
  * Set when drawable.display() throws GLException in refresh. A display call then unlocks the
  * controller, hides its full screen button and draws nothing.
  */
 private  boolean glError;
 private  Point3d pickedPoint = new Point3d();
 private  boolean snapToAxis = true;
 private  double cameraDistance = 5.0;
 private  int pickScreenX = 0;
 private  int pickScreenY = 0;
 private  float zoomFactor = 1;
 /**
  * While true, display calls pickAt instead of drawing the scene and skips its own buffer swap.
  */
 private  boolean selecting = false;
 private  Vector frames = null;
 private  int  spinDirection = 0;
 private  int frameIndex  = 0;
 private  int viewWidth;
 private  double xMin;
 private  double yMin;
 private  double zMin;
 private  double xMax;
 private  double yMax;
 private  double zMax;
 private  double lastDrag;
 private  int pickPixelX = -1;
 private  int pickPixelY = -1;
 private  long lastWheelTime = System.currentTimeMillis();
 /**
  * Duration of the last refresh in milliseconds; keyPressed and mouseWheelMoved drop events that
  * arrive faster than this, so input cannot run ahead of drawn frames.
  */
 private  long frameDurationMs = 20;
 /**
  * ARGB pixels read by display while capturing is true, top row first; captureImage copies them
  * into an image.
  */
 private  int[] capturedPixels = null;
 private  View3DWindow controller = null;
 private  Font labelFont = new Font("Dialoge", Font.PLAIN, 3);
 private  boolean capturing = false;
 /**
  * Viewport and matrices last read by unprojectPoint or pickAt; drawOrientationArrow and pickAt
  * take viewport sizes from here.
  */
 private  int viewport[] = new int[4];
 private  double[] modelMatrix = new double[16];
 private  double[] projMatrix = new double[16];
 private  int unprojY = 0;
 private  boolean swapEyes = true;
 /**
  * Picked x, y and z in data coordinates, one component written per coordinate pass of pickAt. All
  * three zero means a pass hit an empty pixel, since pickAt then resets the whole array.
  */
 private  double[] pickedCoords = new double[3];
 /**
  * Output of gluUnProject in unprojectPoint, in world coordinates of the matrices current at that
  * call.
  */
 private  double[] worldCoords = new double[3];
 /**
  * Compass letters, created lazily by drawOrientationArrow and released by rebuildLabels so they
  * are recreated with the current font.
  */
 private  TextLabel northLabel = null;
 private  TextLabel westLabel = null;
 private  TextLabel southLabel = null;
 private  TextLabel eastLabel = null;
 private  TextLabel xAxisTitle = null;
 private  TextLabel axisTitle = null;
 private  TextLabel yAxisTitle = null;
 private  TextLabel zAxisTitle = null;
 /**
  * Axis titles drawn by drawAxisLabels; an empty string hides that title.
  */
 private  String xAxisName = new String("");
 private  String yAxisName = new String("");
 private  GLJPanel panel = null;
 private  GLCanvas canvas = null;
 private  long lastKeyEventTime = System.currentTimeMillis();
 private  float ambientColor[] = new float[]{0.45f, 0.45f,0.45f, 1.0f };
 private  float diffuseColor[] = new float[]{0.45f, 0.45f,0.45f, 1.0f };
 private  LogEntry pickedObject = null;

 /**
  * The timer calls actionPerformed every 25 ms once started; it is created stopped and started by
  * setSpinSpeed or startSpin with a nonzero speed.
  */
 public SceneView() {
  spinTimer = new Timer(25, this);
  spinTimer.stop();
  GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isFullScreenSupported();

  // Default view state until setViewState or the frame animation replaces it.
  viewState = new Keyframe();
  if(MainApp.isLimitedEdition){
   showExtraLines = true;
  }
 }

 /**
  * Sends a vertex relative to the global offsets, which updateBounds sets to the box's minimum
  * corner. drawScene's shift and scale assume this, and toWorldCoords and pickAt subtract or add
  * the same offsets, so all of them must use the same MainApp values.
  */
 public static  void emitVertex(GL2 gl, double x, double y, double z){
  gl.glVertex3d(x - MainApp.offsetX,
                y - MainApp.offsetY,
                z - MainApp.offsetZ);
 }

 /**
  * Timer tick. With a frame list it steps through the key frames in the spin direction; without
  * one it redraws, so display can advance the elevation by rotationSpeed.
  */
 @Override
 public void actionPerformed(ActionEvent e){

  if(frames!=null){
   if(frames.size()>0){
    animating = true;
    frameIndex+=spinDirection;
    // Wraps at both ends. Example: five frames, index 4 and direction +1 give 5, which becomes 0;
    // index 0 with direction -1 becomes 4.
    if(frameIndex> frames.size()-1) frameIndex = 0;
    if(frameIndex<0) frameIndex = frames.size()-1;
    // The frame becomes the view state directly; updateBounds below writes the current shifts into
    // it, and its refresh through setTranslationScale draws the frame.
    viewState = (Keyframe)frames.get(frameIndex);
    if(linkedView!=null){
     linkedView.animating = true;
     // suppressRefresh keeps the linked view from drawing while its state and bounds are swapped
     // in; it is cleared afterwards, so the linked view draws when this view's refresh refreshes
     // it.
     linkedView.suppressRefresh = true;
     linkedView.setViewState((Keyframe)frames.get(frameIndex));
     linkedView.suppressRefresh = true;
     linkedView.updateBounds();
     linkedView.suppressRefresh = false;
    }

    updateBounds();

    if(linkedView!=null){
     linkedView.animating = false;
    }

    animating = false;
   }
  }
  else{
   drawing = false;
   refresh();

   if(linkedView!=null){
    if(drawing==false){
     linkedView.getViewState().setElevation(viewState.getElevationRaw() + rotationSpeed);
     linkedView.refresh();
    }
   }
  }
 }

 public void addPickListener(PointListener p){
  pickListeners.add(p);
 }

 /**
  * Recreates the GL text labels. Axis titles and compass letters are only released here and
  * rebuilt lazily by their draw methods, while tick labels are computed now. drawScene calls it
  * because TextLabel is built with the live gl and glu.
  */
 private void rebuildLabels(){
  // This returns without clearing needsRebuild, so every drawScene retries until a full
  // redraw comes.
  if(MainApp.fullRedraw==false) return;
  // Cleared here, so one request from setBounds, init or a font, color or axis name setter causes
  // one rebuild.
  needsRebuild = false;
  // Each label is released before its reference is dropped; the titles and compass letters become
  // null so drawAxisLabels and drawOrientationArrow recreate them.
  if(xAxisTitle!=null) xAxisTitle.release();
  xAxisTitle = null;
  if(axisTitle!=null) axisTitle.release();
  axisTitle = null;
  if(yAxisTitle!=null) yAxisTitle.release();
  yAxisTitle = null;
  if(zAxisTitle!=null) zAxisTitle.release();
  zAxisTitle = null;
  if(northLabel!=null) northLabel.release();
  northLabel = null;
  if(southLabel!=null) southLabel.release();
  southLabel = null;
  if(westLabel!=null) westLabel.release();
  westLabel = null;
  if(eastLabel!=null) eastLabel.release();
  eastLabel = null;

  for(int i=0; i<zLabels.size(); i++){
   ((TextLabel)zLabels.get(i)).release();
  }
  zLabels.removeAllElements();

  for(int i=0; i<zLabelsRotated.size(); i++){
   ((TextLabel)zLabelsRotated.get(i)).release();
  }
  zLabelsRotated.removeAllElements();

  for(int i=0; i<xLabels.size(); i++){
   ((TextLabel)xLabels.get(i)).release();
  }
  xLabels.removeAllElements();

  for(int i=0; i<yLabels.size(); i++){
   ((TextLabel)yLabels.get(i)).release();
  }
  yLabels.removeAllElements();

  // With no items the tick lists stay empty, so drawAxisLabels and drawGridLines draw no ticks.
  if(viewState.items.size()==0) return;

  // x ticks
  double intervalX = (xMax - xMin)/5;
  double f;
  // Finds the smallest power of ten from 1e-5 upward that is at least a fifth of the range; div
  // starts one power lower. Example: range 2000 gives interval 400, f 1000 and div 100.
  for(f = 0.00001; intervalX > f; f*=10.0) {}
  double div = f / 10.0;
  int countX;
  // Doubles the step and halves the count until at most 10 ticks remain. Example: 2000 / 100 gives
  // 20 ticks, halved to 10 with step 200.
  for(countX = (int)((xMax - xMin)/div); countX > 10; countX /= 2){
   div *= 2.0;
  }
  // The cast truncates toward zero, so for positive values the start is a multiple of the step at
  // or below xMin and is raised one step if below. Example: xMin 150 with step 200 gives 0, raised
  // to 200; xMin -150 gives 0, already above xMin.
  double xPos = ((int)(xMin/div)) * div;
  if(xPos < xMin){
   xPos += div;
  }

  for(int i=0; i<countX; i++){
   String valStr = MathUtil.formatNumber(xPos + i * div);
   // x tick labels are created with rotation 0 and y tick labels with 90; drawAxisLabels adds the
   // rotation for the box side in use.
   TextLabel label = new TextLabel(gl, glu, valStr, 0.0f, labelFont, labelSize);
   xLabels.add(label);
  }

  // y ticks
  double intervalY = (yMax - yMin)/5;
  double fY;
  for(fY = 0.00001; intervalY > fY; fY*=10.0) {}
  double divY = fY / 10.0;
  int countY;
  for(countY = (int)((yMax - yMin)/divY); countY > 10; countY /= 2){
   divY *= 2.0;
  }
  double yPos = ((int)(yMin/divY)) * divY;
  if(yPos < yMin) yPos += divY;

  for(int i=0; i<countY; i++){
   String valStr = MathUtil.formatNumber(yPos + i * divY);
   TextLabel label = new TextLabel(gl, glu, valStr, 90.0f, labelFont, labelSize);
   yLabels.add(label);
  }

  // z ticks
  double intervalZ = (zMax - zMin)/5;
  double fZ;
  for(fZ = 0.00001; intervalZ > fZ; fZ*=10.0) {}
  double divZ = fZ / 10.0;
  int countZ;
  for(countZ = (int)((zMax - zMin)/divZ); countZ > 10; countZ /= 2){
   divZ *= 2.0;
  }
  double zPos = ((int)(zMin/divZ)) * divZ;
  if(zPos < zMin){
   zPos += divZ;
  }

  // Each z tick gets an upright and a 90 degree label with the same text, kept at the same index
  // in the two lists.
  for(int i=0; i<countZ; i++){
   String valStr = MathUtil.formatNumber(zPos + i * divZ);
   TextLabel label = new TextLabel(gl, glu, valStr, 0.0f, labelFont, labelSize);
   zLabels.add(label);

   TextLabel rotatedLabel = new TextLabel(gl, glu, valStr, 90.0f, labelFont, labelSize);
   zLabelsRotated.add(rotatedLabel);
  }
 }

 /**
  * Prints the pending OpenGL error with its location, only when debugGl is set; glGetError also
  * clears the error it reports.
  */
 private void checkGlError(String location){
  if(debugGl && gl!=null){
   int errorCode = drawable.getGL().glGetError();
   if(errorCode!=0) {
    String error = glu.gluErrorString(errorCode);
    System.err.println(location + "  OpenGL error : " + errorCode + " " + error);
   }
  }
 }

 // reads the back buffer as ARGB pixels, top row first
 private int[] readFramePixels(){
  // Size comes from the last reshape or setViewSize and must match the drawable for the read to
  // cover the frame.
  int w = viewWidth;
  int h = viewHeight;
  // Three bytes per pixel for GL_RGB.
  ByteBuffer pixelBuffer = NativeBuffers.allocate(w * h * 3);
  if(pixelBuffer==null) {
   System.out.println("pixelBuffer = null");
   return null;
  }
  gl.glReadBuffer(GL2.GL_BACK);
  // Pack alignment 1 keeps rows unpadded, so each row is exactly w * 3 bytes, which the row
  // arithmetic below relies on.
  gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
  gl.glReadPixels(0, 0, w, h, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, pixelBuffer);
  int[] pixels = new int[w * h];
  int rowStart = w * h * 3;
  int index = 0;
  int rowBytes = w * 3;

  // glReadPixels returns the bottom row first. Walking rowStart backward one row at a time
  // flips the image so pixels starts with the top row.
  for(int i=0; i< h; i++){
   rowStart -= rowBytes;
   int byteIndex = rowStart;
   for(int j=0; j< w; j++){
    byte r = pixelBuffer.get(byteIndex++);
    byte g = pixelBuffer.get(byteIndex++);
    byte b = pixelBuffer.get(byteIndex++);
    // Opaque ARGB: alpha 0xFF, then red, green and blue, each masked with 0xff to drop the sign of
    // the Java byte.
    pixels[index++] = 0xFF000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
   }
  }
  return pixels;
 }

 /**
  * Renders one frame. The render block sets the projection, lights and clear color, draws every
  * viewport and eye, restores the angles, reads pixels when capturing and swaps. Angles changed
  * per quadrant are put back at the end, so only the spin step stays in the view state.
  */
 public void display(GLAutoDrawable drawable) {

  // After a GLException in refresh, drawing stops until refresh clears glError on its next
  // attempt.
  if(glError){
   controller.setLocked(false);
   controller.hideFullScreenButton();
   return;
  }

  // MainApp.viewRefreshOn is a global switch; while it is false this view renders nothing.
  if(MainApp.viewRefreshOn==false)
   return;

  MainApp.isRendering3D = true;

  if(rendering==false){
   drawing = true;
   rendering = true;

   // Publishes the current view state globally for other code to read while drawing.
   MainApp.viewState = viewState;

   checkGlError("start display");
   // These matrices are in place when setupLights runs; OpenGL transforms light positions by the
   // modelview matrix current at that call, and drawScene later loads its own matrices.
   gl.glMatrixMode(GL2.GL_PROJECTION);
   checkGlError("end set Matrix 1");
   gl.glLoadIdentity();
   checkGlError("end set Matrix 2");
   gl.glFrustum(ViewBounds.left, ViewBounds.right, ViewBounds.bottom, ViewBounds.top, nearClip, farClip);
   checkGlError("end set Matrix 3");
   gl.glTranslated(ViewBounds.eyeShift, 0.0, 0.0);
   checkGlError("end set Matrix 4");
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   checkGlError("end set Matrix 5");
   gl.glLoadIdentity();
   checkGlError("end set Matrix 6");
   gl.glTranslated(0.0, 0.0, -(cameraDistance + viewState.depthOffset));
   checkGlError("end set Matrix 7");

   setupLights();

   // Two-sided lighting lights back faces with their normals reversed, so surfaces seen from below
   // are shaded too.
   gl.glLightModelf(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1.0f);
   gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.03f);

   checkGlError("set lightpos");

   int[] colorBuffers = new int[2];
   colorBuffers[0] = GL2.GL_BACK_LEFT;
   colorBuffers[1] = GL2.GL_BACK_RIGHT;

   // GL_STEREO reports whether the drawable has left and right back buffers; without them only
   // GL_BACK_LEFT is drawn and cleared.
   byte[] stereo = new byte[1];
   stereo[0] = 0;
   if(viewHeight > 0){
    if(viewHeight==0) viewHeight = 1;
    if(viewWidth==0) viewWidth = 1;

    gl.glGetBooleanv(GL2.GL_STEREO, stereo, 0);
    checkGlError("get stereo");

    if(stereo[0]==0) { // mono
     checkGlError("befor GL2GL3.GL_BACK_LEFT");
     gl.glDrawBuffer(GL2.GL_BACK_LEFT);
     checkGlError("behind GL2GL3.GL_BACK_LEFT");
     gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
     // The clear color set here applies to the next glClear, which comes on the following frame.
     gl.glClearColor(viewState.rgba[0], viewState.rgba[1], viewState.rgba[2], viewState.rgba[3]);
    }
    else{ // stereo
     gl.glDrawBuffers(2, colorBuffers, 0);
     gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
     gl.glClearColor(viewState.rgba[0], viewState.rgba[1], viewState.rgba[2], viewState.rgba[3]);
    }

    // Spin step: elevation grows by rotationSpeed on every rendered frame, and the values saved
    // below are taken after it, so the step is kept.
    viewState.setElevation(viewState.getElevationRaw() + rotationSpeed);
    double elevation = viewState.getElevationRaw();
    double azimuth = viewState.getAzimuthRaw();

    int viewCount = 1;
    if(viewState.quadView) viewCount = 4;

    // Quad layout in GL window coordinates, origin bottom left: 0 top left, 1 top right, 2 bottom
    // left, 3 bottom right. Example: 800 x 600 puts quadrant 1 at (400, 300) with size 400 x 300.
    for(int i = 0; i< viewCount; i++){
     if(viewCount==1){
      gl.glViewport(0, 0, viewWidth, viewHeight);
      checkGlError("gl.glViewport(0, 0, width, height);");
     }
     else{
      if(i==2){
       gl.glViewport(0, 0, viewWidth/2, viewHeight/2);
      }
      if(i==3){
       gl.glViewport(viewWidth/2, 0, viewWidth/2, viewHeight/2);
      }
      if(i==0){
       gl.glViewport(0, viewHeight/2, viewWidth/2, viewHeight/2);
      }
      if(i==1){
       gl.glViewport(viewWidth/2, viewHeight/2, viewWidth/2, viewHeight/2);
      }
     }

     // Each quadrant adds quadElevationStep to the elevation and a quarter of quadAzimuthStep to
     // the azimuth. Example: quadElevationStep 90 shows 0, 90, 180 and 270.
     viewState.setElevation(elevation + i * viewState.quadElevationStep);
     viewState.setAzimuth(azimuth + i * viewState.quadAzimuthStep / 4.0);

     // Exploded mode lists the visible units and drill logs that drawScene spreads apart.
     if(viewState.exploded){
      visibleObjects.removeAllElements();
      for(int k=viewState.items.size()-1; k>=0; k--){
       Layer lg = (Layer) viewState.items.get(k);
       if(lg instanceof GeologicalUnit && lg.isVisible())
        visibleObjects.add(lg);
      }

      for(int k=viewState.items.size()-1; k>=0; k--){
       Layer lg = (Layer) viewState.items.get(k);
       if(lg instanceof DrillLogMap && lg.isVisible())
        visibleObjects.add(lg);
      }
      // With more than one visible object the box is enlarged by half of each range, or a quarter
      // of z times exaggeration, to fit the spread set in drawScene.
      if(visibleObjects.size()>1){
       viewState.scaleX = 0.5 * (xMax - xMin);
       viewState.scaleY = 0.5 * (yMax - yMin);
       viewState.scaleZ = 0.25 * viewState.exaggeration * (zMax - zMin);
      }
     }
     else{
      // Outside exploded mode the frame and grid use the plain box.
      viewState.scaleX = 0;
      viewState.scaleY = 0;
      viewState.scaleZ = 0;
     }

     // Split layouts give the first eye one half here and the second eye the other half below;
     // swapEyes true puts the first eye in the top or left half.
     if(viewState.quadView==false){
      if(viewState.splitHorizontal){
       if(swapEyes){
        gl.glViewport(0, viewHeight/2, viewWidth, viewHeight/2);
       }
       else{
        gl.glViewport(0, 0, viewWidth, viewHeight/2);
       }
      }

      if(viewState.splitVertical){
       if(swapEyes){
        gl.glViewport(0, 0, viewWidth/2, viewHeight);
       }
       else{
        gl.glViewport(viewWidth/2, 0, viewWidth/2, viewHeight);
       }
      }
     }

     // First stereo eye: anaglyph writes only the channels named by colorMaskMode, quad-buffer
     // stereo chooses the back buffer by swapEyes.
     if(viewState.stereo){
      if(viewState.anaglyph){
       if(colorMaskMode == 3) gl.glColorMask(false, true, true, true);
       if(colorMaskMode == 2) gl.glColorMask(false, false, true, true);
       if(colorMaskMode == 1) gl.glColorMask(false, true, false, true);
       if(colorMaskMode == 0) gl.glColorMask(true, false, false, true);
       // Split layouts show each eye in its own half, so both use all channels.
       if(viewState.quadView==false && (viewState.splitHorizontal || viewState.splitVertical)){
        gl.glColorMask(true, true, true, true);
       }
      }
      else if(swapEyes==false){
       gl.glDrawBuffer(GL2.GL_BACK_LEFT);
      }
      else{
       gl.glDrawBuffer(GL2.GL_BACK_RIGHT);
      }
     }

     // A pick pass replaces the drawing of this viewport; pickAt reads the pixel right after its
     // own drawScene.
     if(selecting){
      checkGlError("Start processSelection");
      pickAt(pickPixelX, pickPixelY);
     }
     else{
      // Background first, then the scene with the first eye's frustum (applyScale true), then the
      // compass on top.
      if(viewState.showBackground){
       drawBackgroundImage(true);
      }
      drawScene(true);
      checkGlError("after draw Scene");
      if(viewState.showNorthArrow)
       drawOrientationArrow(true);
     }

     if(!selecting){

      // Cleared when a split layout already drew the second eye, so the full-view second eye below
      // is skipped.
      boolean showAll = true;

      // Second eye in split mode: the other half, drawn with the second eye's frustum (applyScale
      // false).
      if(viewState.quadView==false){
       if(viewState.splitHorizontal){
        if(swapEyes){
         gl.glViewport(0, 0, viewWidth, viewHeight/2);
        }
        else{
         gl.glViewport(0, viewHeight/2, viewWidth, viewHeight/2);
        }

        gl.glColorMask(true, true, true, true);
        if(viewState.showBackground) drawBackgroundImage(false);
        drawScene(false);
        if(viewState.showNorthArrow) drawOrientationArrow(false);
        showAll = false;
       }

       if(viewState.splitVertical){
        if(swapEyes){
         gl.glViewport(viewWidth/2, 0, viewWidth/2, viewHeight);
        }
        else{
         gl.glViewport(0, 0, viewWidth/2, viewHeight);
        }

        gl.glColorMask(true, true, true, true);
        if(viewState.showBackground) drawBackgroundImage(false);
        drawScene(false);
        if(viewState.showNorthArrow) drawOrientationArrow(false);
        showAll = false;
       }
      }

      // second eye on the full view
      if(viewState.stereo && showAll){
       if(viewState.anaglyph){
        if(colorMaskValue == 3) gl.glColorMask(false, true, true, true);
        if(colorMaskValue == 2) gl.glColorMask(false, false, true, true);
        if(colorMaskValue == 1) gl.glColorMask(false, true, false, true);
        if(colorMaskValue == 0) gl.glColorMask(true, false, false, true);
        // Anaglyph clears only depth, so the second eye's masked channels land on top of the first
        // eye's colors in the same buffer.
        gl.glClear(GL2.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL2.GL_DEPTH_TEST);
       }
       else{
        // Quad-buffer stereo switches to the other back buffer and clears it before the second eye
        // draws.
        if(swapEyes) gl.glDrawBuffer(GL2.GL_BACK_LEFT);
        else gl.glDrawBuffer(GL2.GL_BACK_RIGHT);
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
       }

       if(viewState.showBackground) drawBackgroundImage(false);
       drawScene(false);
       if(viewState.showNorthArrow) drawOrientationArrow(false);
      }
      // Mask and depth test are restored for the next viewport, since the anaglyph masks and the
      // compass change them.
      gl.glColorMask(true, true, true, true);
      gl.glEnable(GL2.GL_DEPTH_TEST);
     }
    }
    // Restores the angles from before the quadrant offsets.
    viewState.setElevation(elevation);
    viewState.setAzimuth(azimuth);
   }

   // The linked view redraws after each frame of this one.
   if(linkedView!=null){
    linkedView.refresh();
   }

   // Read before the swap, while the finished frame is still in the back buffer.
   if(capturing){
    capturedPixels = readFramePixels();
   }

   // Pick passes leave the color-coded image out of display's swap.
   if(swapOnDisplay && !selecting){
    this.drawable.swapBuffers();
   }

   rendering = false;
  }

  checkGlError("end display");

  MainApp.isRendering3D = false;
 }

 /**
  * Draws the texture on a 6 x 4 quad at depth -7.5 in the current modelview; GL_MODULATE
  * multiplies it by the current color and lighting.
  */
 private void drawTexturedQuad(int id){
  gl.glShadeModel(GL2.GL_FLAT);
  gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
  gl.glEnable(GL2.GL_TEXTURE_2D);
  gl.glTexEnvf(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
  gl.glActiveTexture(GL2.GL_TEXTURE0);
  gl.glBindTexture(GL2.GL_TEXTURE_2D, id);

  gl.glBegin(GL2.GL_QUADS);
  gl.glTexCoord2f(0.0f, 0.0f);
  gl.glVertex3d(-3.0, -2.0, -7.5);
  gl.glTexCoord2f(0.0f, 1.0f);
  gl.glVertex3d(-3.0, 2.0, -7.5);
  gl.glTexCoord2f(1.0f, 1.0f);
  gl.glVertex3d(3.0, 2.0, -7.5);
  gl.glTexCoord2f(1.0f, 0.0f);
  gl.glVertex3d(3.0, -2.0, -7.5);
  gl.glEnd();

  gl.glDisable(GL2.GL_TEXTURE_2D);
 }

 /**
  * Draws the background image behind the scene with a fixed 13 degree field of view, so zooming
  * the scene does not scale it.
  */
 private void drawBackgroundImage(boolean applyScale){

  // The texture is uploaded on first use. -1 marks it as not uploaded and is set again by init,
  // invalidateTexture and setTexture, since texture ids belong to one GL context.
  if(viewState.texture==null) return;
  if(viewState.textureId==-1) viewState.textureId = TextureLoader.loadTexture((GL) gl, viewState.texture);
  if(viewState.textureId==-1) return;

  updateFrustum(13.0);
  gl.glMatrixMode(GL2.GL_PROJECTION);
  gl.glLoadIdentity();
  gl.glMatrixMode(GL2.GL_MODELVIEW);
  gl.glLoadIdentity();

  // applyScale selects the first eye's frustum (ViewBounds), otherwise the second eye's
  // (ClipBounds), matching drawScene.
  if(applyScale){
   gl.glMatrixMode(GL2.GL_PROJECTION);
   gl.glLoadIdentity();
   gl.glFrustum(ViewBounds.left, ViewBounds.right, ViewBounds.bottom, ViewBounds.top, nearClip, farClip);
   gl.glTranslated(ViewBounds.eyeShift, 0.0, 0.0);
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   gl.glLoadIdentity();
   gl.glTranslated(0.0, 0.0, -(cameraDistance + viewState.depthOffset));
  }
  else{
   gl.glMatrixMode(GL2.GL_PROJECTION);
   gl.glLoadIdentity();
   gl.glFrustum(ClipBounds.left, ClipBounds.right, ClipBounds.bottom, ClipBounds.top, nearClip, farClip);
   gl.glTranslated(ClipBounds.eyeShift, 0.0, 0.0);
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   gl.glLoadIdentity();
   gl.glTranslated(0.0, 0.0, -(cameraDistance + viewState.depthOffset));
  }
  drawTexturedQuad(viewState.textureId);
 }

 /**
  * Draws the crosshair through pickPoint when hover is enabled and there are items; register
  * copies the drawn position into savedPickPoint.
  */
 private void drawCrosshair(boolean register){
  if(viewState.items.size()==0) return;
  if(hoverEnabled){
   // inverse of the background color
   MainApp.backgroundColor.getRGBColorComponents(crosshairColor);
   crosshairColor[0] = 1.0f - crosshairColor[0];
   crosshairColor[1] = 1.0f - crosshairColor[1];
   crosshairColor[2] = 1.0f - crosshairColor[2];

   // Clamping writes back into pickPoint, so a point set outside the box stays moved to its edge.
   if(pickPoint.x>xMax) pickPoint.x = xMax;
   if(pickPoint.x<xMin) pickPoint.x = xMin;
   if(pickPoint.y<yMin) pickPoint.y = yMin;
   if(pickPoint.y>yMax) pickPoint.y = yMax;
   if(pickPoint.z<zMin) pickPoint.z = zMin;
   if(pickPoint.z>zMax) pickPoint.z = zMax;

   gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, crosshairColor, 0);
   // Depth writes are off, so the lines are hidden by nearer geometry but hide nothing drawn
   // later.
   gl.glDepthMask(false);
   gl.glLineWidth(1.0f);
   gl.glBegin(GL2.GL_LINES);

   // Three lines through the point, each parallel to one axis and spanning the box; GL_LINES joins
   // the vertices in pairs.
   emitVertex(gl, xMin, pickPoint.y, pickPoint.z);
   emitVertex(gl, xMax, pickPoint.y, pickPoint.z);

   emitVertex(gl, pickPoint.x, pickPoint.y, zMax);
   emitVertex(gl, pickPoint.x, pickPoint.y, zMin);

   emitVertex(gl, pickPoint.x, yMin, pickPoint.z);
   emitVertex(gl, pickPoint.x, yMax, pickPoint.z);
   // The extra lines outline three rectangles through the point: the x-z plane at pickPoint.y, the
   // y-z plane at pickPoint.x and the x-y plane at pickPoint.z.
   if(showExtraLines){
    emitVertex(gl, xMin, pickPoint.y, zMin);
    emitVertex(gl, xMax, pickPoint.y, zMin);

    emitVertex(gl, xMin, pickPoint.y, zMax);
    emitVertex(gl, xMax, pickPoint.y, zMax);

    emitVertex(gl, xMin, pickPoint.y, zMin);
    emitVertex(gl, xMin, pickPoint.y, zMax);

    emitVertex(gl, xMax, pickPoint.y, zMin);
    emitVertex(gl, xMax, pickPoint.y, zMax);

    emitVertex(gl, pickPoint.x, yMin, zMin);
    emitVertex(gl, pickPoint.x, yMax, zMin);

    emitVertex(gl, pickPoint.x, yMin, zMax);
    emitVertex(gl, pickPoint.x, yMax, zMax);

    emitVertex(gl, pickPoint.x, yMin, zMin);
    emitVertex(gl, pickPoint.x, yMin, zMax);

    emitVertex(gl, pickPoint.x, yMax, zMin);
    emitVertex(gl, pickPoint.x, yMax, zMax);

    emitVertex(gl, xMin, yMin, pickPoint.z);
    emitVertex(gl, xMin, yMax, pickPoint.z);

    emitVertex(gl, xMax, yMin, pickPoint.z);
    emitVertex(gl, xMax, yMax, pickPoint.z);

    emitVertex(gl, xMin, yMin, pickPoint.z);
    emitVertex(gl, xMax, yMin, pickPoint.z);

    emitVertex(gl, xMin, yMax, pickPoint.z);
    emitVertex(gl, xMax, yMax, pickPoint.z);
   }
   gl.glEnd();
   gl.glDepthMask(true);

   if (register){
    savedPickPoint.x = pickPoint.x;
    savedPickPoint.y = pickPoint.y;
    savedPickPoint.z = pickPoint.z;
   }
  }
 }

 /**
  * Draws the twelve box edges, widened on each side by the view state's scale values, which
  * display sets to zero outside exploded mode.
  */
 private void drawBoundingBox(){

  if(selectionPass) return;

  if(MainApp.useShaders)
   gl.glUseProgram(0);

  // Lighting is off while the lines are drawn, so glColor3fv sets their color.
  gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, axisColor, 0);

  gl.glLineWidth(1.0f);

  gl.glEnable(GL2.GL_LIGHTING);
  gl.glDisable(GL2.GL_LIGHTING);

  gl.glColor3fv(axisColor, 0);
  gl.glBegin(GL2.GL_LINES);

  emitVertex(gl, xMin - viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMin - viewState.scaleX, yMax + viewState.scaleY, zMin - viewState.scaleZ);

  emitVertex(gl, xMin - viewState.scaleX, yMax + viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMax + viewState.scaleX, yMax + viewState.scaleY, zMin - viewState.scaleZ);

  emitVertex(gl, xMax + viewState.scaleX, yMax + viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);

  emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMin - viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);

  emitVertex(gl, xMin - viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
  emitVertex(gl, xMin - viewState.scaleX, yMax + viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMin - viewState.scaleX, yMax + viewState.scaleY, zMax - viewState.scaleZ);
  emitVertex(gl, xMax + viewState.scaleX, yMax + viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMax + viewState.scaleX, yMax + viewState.scaleY, zMax - viewState.scaleZ);
  emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
  emitVertex(gl, xMin - viewState.scaleX, yMin - viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMin - viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMin - viewState.scaleX, yMin - viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMin - viewState.scaleX, yMax + viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMin - viewState.scaleX, yMax + viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax + viewState.scaleZ);

  emitVertex(gl, xMax + viewState.scaleX, yMax + viewState.scaleY, zMin - viewState.scaleZ);
  emitVertex(gl, xMax + viewState.scaleX, yMax + viewState.scaleY, zMax + viewState.scaleZ);

  gl.glEnd();
  gl.glEnable(GL2.GL_LIGHTING);
 }

 /**
  * Draws axis titles and tick labels before drawScene applies the data scale, so each position is
  * converted with toWorldCoords. The box edge and rotation for each label follow ranges of
  * elevation and azimuth.
  */
 private void drawAxisLabels(){

  if(selectionPass) return;

  // weight, set by setLabelOffset, scales all label sizes. Example: weight 0.5 gives textScale 1.
  float textScale = (float)(viewState.weight * 2.0);

  gl.glEnable(GL2.GL_LIGHTING);

  float labelHeight = 1f;
  TextLabel label;
  Rectangle2D rect;
  float scale2;

  if(xAxisName.length()>0){
   if(xAxisTitle ==null){
    xAxisTitle = new TextLabel(gl, glu, xAxisName, 0.0f, labelFont, labelSize);
   }
   rect = xAxisTitle.getBounds();
   // Scales the title to 0.25 times textScale world units wide. Example: bounds width 100 and
   // textScale 1 give scale 0.0025.
   scale2 = 0.25f / (float)rect.getWidth() * textScale;
   labelHeight = (float)rect.getHeight() * scale2;
   label = xAxisTitle;
   // Elevation in [90, 270) puts the x title on the yMax edge rotated 180 degrees, otherwise on
   // the yMin edge unrotated; azimuth in (290, 360) or (180, 225) passes false as the last draw
   // argument.
   if(!(viewState.getElevation() >= 270.0) && !(viewState.getElevation() < 90.0)){
    tmpPoint.x = xMin;
    tmpPoint.y = yMax;
    tmpPoint.z = zMin;
    toWorldCoords(tmpPoint);
    if((viewState.getAzimuth() < 360.0 && viewState.getAzimuth() > 290.0) || (viewState.getAzimuth() > 180.0 && viewState.getAzimuth() < 225.0)){
     label.draw(0.125f, (float)tmpPoint.y + 0.05f, (float)tmpPoint.z - labelHeight, scale2, 180.0f, false);
    }
    else{
     label.draw(0.125f, (float)tmpPoint.y + 0.05f, (float)tmpPoint.z - labelHeight, scale2, 180.0f, true);
    }
   }
   else{
    tmpPoint.x = xMin;
    tmpPoint.y = yMin;
    tmpPoint.z = zMin;
    toWorldCoords(tmpPoint);
    if((viewState.getAzimuth() < 360.0 && viewState.getAzimuth() > 290.0) || (viewState.getAzimuth() > 180.0 && viewState.getAzimuth() < 225.0)){
     label.draw(-0.125f, (float)tmpPoint.y - 0.05f, (float)tmpPoint.z - labelHeight, scale2, 0.0f, false);
    }
    else{
     label.draw(-0.125f, (float)tmpPoint.y - 0.05f, (float)tmpPoint.z - labelHeight, scale2, 0.0f, true);
    }
   }
  }

  if(yAxisName.length()>0){
   if(yAxisTitle ==null){
    yAxisTitle = new TextLabel(gl, glu, yAxisName, 90.0f, labelFont, labelSize);
   }
   rect = yAxisTitle.getBounds();
   scale2 = 0.25f / (float)rect.getWidth() * textScale;
   labelHeight = (float)rect.getHeight() * scale2;
   label = yAxisTitle;
   // Elevation below 180 puts the y title at the xMin, yMax corner rotated 90 degrees, otherwise
   // at xMax rotated 270.
   if(viewState.getElevation() < 180.0){
    tmpPoint.x = xMin;
    tmpPoint.y = yMax;
    tmpPoint.z = zMin;
    toWorldCoords(tmpPoint);
    if((viewState.getAzimuth() < 360.0 && viewState.getAzimuth() > 290.0) || (viewState.getAzimuth() > 180.0 && viewState.getAzimuth() < 225.0)){
     label.draw((float)tmpPoint.x - 0.05f, 0.125f, (float)tmpPoint.z - labelHeight, scale2, 90.0f, false);
    }
    else{
     label.draw((float)tmpPoint.x - 0.05f, 0.125f, (float)tmpPoint.z - labelHeight, scale2, 90.0f, true);
    }
   }
   else{
    tmpPoint.x = xMax;
    tmpPoint.y = yMax;
    tmpPoint.z = zMin;
    toWorldCoords(tmpPoint);
    if((viewState.getAzimuth() < 360.0 && viewState.getAzimuth() > 290.0) || (viewState.getAzimuth() > 180.0 && viewState.getAzimuth() < 225.0)){
     label.draw((float)tmpPoint.x + 0.05f, -0.125f, (float)tmpPoint.z - labelHeight, scale2, 270.0f, false);
    }
    else{
     label.draw((float)tmpPoint.x + 0.05f, -0.125f, (float)tmpPoint.z - labelHeight, scale2, 270.0f, true);
    }
   }
  }

  // Titles are drawn even when showLabels is false; the flag covers tick labels only.
  if(showLabels == false) return;

  gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[]{ 0.1f, 0.1f, 0.1f, 0.0f}, 0);

  // the smallest fitting scale is used for all x and y labels
  float minScale = 1E33f;

  // Finds one scale for all x and y tick labels, so the widest label becomes 0.075 times textScale
  // wide and labelHeight is that label's height at this scale.
  for(int i=0; i<xLabels.size(); i++){
   rect = ((TextLabel)xLabels.get(i)).getBounds();
   scale2 = 0.075f / (float)rect.getWidth() * textScale;
   if(scale2<minScale){
    minScale = scale2;
    labelHeight = (float)rect.getHeight() * minScale;
   }
  }

  for(int i=0; i<yLabels.size(); i++){
   rect = ((TextLabel)yLabels.get(i)).getBounds();
   scale2 = 0.075f / (float)rect.getWidth() * textScale;
   if(scale2<minScale){
    minScale = scale2;
    labelHeight = (float)rect.getHeight() * minScale;
   }
  }

  for(int i=0; i<xLabels.size(); i++){
   label = (TextLabel)xLabels.get(i);
   if(selectionPass) return;
   if(!(viewState.getElevation() >= 270.0) && !(viewState.getElevation() < 90.0)){
    if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
     // The tick value comes back from the label text. Azimuth in [90, 270) puts x labels at zMin,
     // lowered by labelHeight, otherwise at zMax; elevation picks the yMin or yMax edge.
     tmpPoint.x = Float.parseFloat(label.getText());
     tmpPoint.y = yMin;
     tmpPoint.z = zMin;
     toWorldCoords(tmpPoint);
     label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - labelHeight, minScale, 180.0f, true);
    }
    else{
     tmpPoint.x = Float.parseFloat(label.getText());
     tmpPoint.y = yMin;
     tmpPoint.z = zMax;
     toWorldCoords(tmpPoint);
     label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z, minScale, 180.0f, true);
    }
   }
   else if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
    tmpPoint.x = Float.parseFloat(label.getText());
    tmpPoint.y = yMax;
    tmpPoint.z = zMin;
    toWorldCoords(tmpPoint);
    label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - labelHeight, minScale, 0.0f, true);
   }
   else{
    tmpPoint.x = Float.parseFloat(label.getText());
    tmpPoint.y = yMax;
    tmpPoint.z = zMax;
    toWorldCoords(tmpPoint);
    label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z, minScale, 0.0f, true);
   }
  }

  // y labels follow the same pattern on the xMax or xMin edge, rotated 90 or 270 degrees.
  for(int i=0; i<yLabels.size(); i++){
   label = (TextLabel)yLabels.get(i);
   if(selectionPass) return;
   if(viewState.getElevation() < 180.0){
    if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
     tmpPoint.x = xMax;
     tmpPoint.y = Float.parseFloat(label.getText());
     tmpPoint.z = zMin;
     toWorldCoords(tmpPoint);
     label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - labelHeight, minScale, 90.0f, true);
    }
    else{
     tmpPoint.x = xMax;
     tmpPoint.y = Float.parseFloat(label.getText());
     tmpPoint.z = zMax;
     toWorldCoords(tmpPoint);
     label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z, minScale, 90.0f, true);
    }
   }
   else if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
    tmpPoint.x = xMin;
    tmpPoint.y = Float.parseFloat(label.getText());
    tmpPoint.z = zMin;
    toWorldCoords(tmpPoint);
    label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - labelHeight, minScale, 270.0f, true);
   }
   else{
    tmpPoint.x = xMin;
    tmpPoint.y = Float.parseFloat(label.getText());
    tmpPoint.z = zMax;
    toWorldCoords(tmpPoint);
    label.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z, minScale, 270.0f, true);
   }
  }

  // z labels are capped at the shared x and y label scale.
  float maxHeight = minScale;

  for(int i=0; i<zLabels.size(); i++){
   TextLabel zLabel = (TextLabel)zLabels.get(i);
   TextLabel rotatedLabel = (TextLabel)zLabelsRotated.get(i);
   double z = Double.parseDouble(zLabel.getText());
   if(selectionPass) return;
   // Half the world-space distance between z ticks. Example: z range 100, scale 0.0005,
   // exaggeration 10 and 5 labels give 100 × 0.005 / 10 = 0.05.
   float stepWidth = (float)((zMax - zMin) * (scale * viewState.exaggeration)) / (zLabels.size() * 2);
   // Each quarter of elevation uses one vertical box edge: below 90 at xMax, yMin; below 180 at
   // xMin, yMin; below 270 at xMin, yMax; below 360 at xMax, yMax. Each half of a quarter switches
   // between upright and rotated label, and zOffset centres the label on its tick.
   if(viewState.getElevation() < 90.0){
    if(viewState.getElevation() < 45.0){
     tmpPoint.x = xMax;
     tmpPoint.y = yMin;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     zLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 0.0f, true);
    }
    else{
     tmpPoint.x = xMax;
     tmpPoint.y = yMin;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     rotatedLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 90.0f, true);
    }
   }
   else if(viewState.getElevation() < 180.0){
    if(viewState.getElevation() < 135.0){
     tmpPoint.x = xMin;
     tmpPoint.y = yMin;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     rotatedLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 90.0f, true);
    }
    else{
     tmpPoint.x = xMin;
     tmpPoint.y = yMin;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     zLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 180.0f, true);
    }
   }
   else if(viewState.getElevation() < 270.0){
    if(viewState.getElevation() < 225.0){
     tmpPoint.x = xMin;
     tmpPoint.y = yMax;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     zLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 180.0f, true);
    }
    else{
     tmpPoint.x = xMin;
     tmpPoint.y = yMax;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     rotatedLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 270.0f, true);
    }
   }
   else if(viewState.getElevation() < 360.0){
    if(viewState.getElevation() < 315.0){
     tmpPoint.x = xMax;
     tmpPoint.y = yMax;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     rotatedLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 270.0f, true);
    }
    else{
     tmpPoint.x = xMax;
     tmpPoint.y = yMax;
     tmpPoint.z = z;
     toWorldCoords(tmpPoint);
     rect = zLabel.getBounds();
     scale2 = stepWidth / (float)rect.getHeight() * textScale;
     if(scale2>maxHeight) scale2 = maxHeight;
     float zOffset = (float)(rect.getHeight() * scale2) / 2.0f;
     zLabel.draw((float)tmpPoint.x, (float)tmpPoint.y, (float)tmpPoint.z - zOffset, scale2, 0.0f, true);
    }
   }
  }

  if(MainApp.useShaders) gl.glUseProgram(0);
 }

 /**
  * Draws a compass near the top right of the viewport, turned by the view angles, with N, W, E and
  * S letters.
  */
 private void drawOrientationArrow(boolean applyScale){
  // A fixed 15 degree field of view and a camera 2 units further back keep the compass size
  // independent of zoom.
  updateFrustum(15.0);
  if(MainApp.useShaders) gl.glUseProgram(0);
  float yOffset = 0.0f;
  // northArrowOnTop lifts the compass by 1.5 units.
  if(viewState.northArrowOnTop) yOffset = 1.5f;

  if(applyScale){
   gl.glMatrixMode(GL2.GL_PROJECTION);
   gl.glLoadIdentity();
   gl.glFrustum(ViewBounds.left, ViewBounds.right, ViewBounds.bottom, ViewBounds.top, nearClip, farClip);
   gl.glTranslated(ViewBounds.eyeShift, 0.0, 0.0);
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   gl.glLoadIdentity();
   gl.glTranslated(0.0, yOffset, -(cameraDistance + 2.0 + viewState.depthOffset));
  }
  else{
   gl.glMatrixMode(GL2.GL_PROJECTION);
   gl.glLoadIdentity();
   gl.glFrustum(ClipBounds.left, ClipBounds.right, ClipBounds.bottom, ClipBounds.top, nearClip, farClip);
   gl.glTranslated(ClipBounds.eyeShift, 0.0, 0.0);
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   gl.glLoadIdentity();
   gl.glTranslated(0.0, yOffset, -(cameraDistance + 2.0 + viewState.depthOffset));
  }

  // position of the arrow near the upper right corner of the viewport
  unprojectPoint(viewport[0] + viewport[2] - 100, -viewport[1] + viewport[3] - 100, 1.0);

  // Each later call overwrites worldCoords, so quad view wins over vertical split, which wins over
  // horizontal split; these modes use 50 pixel margins.
  if(viewState.splitHorizontal)
   unprojectPoint(viewport[0] + viewport[2] - 100, -viewport[1] + viewport[3] - 50, 1.0);

  if(viewState.splitVertical)
   unprojectPoint(viewport[0] + viewport[2] - 50, -viewport[1] + viewport[3] - 100, 1.0);

  if(viewState.quadView)
   unprojectPoint(viewport[0] + viewport[2] - 50, -viewport[1] + viewport[3] - 50, 1.0);

  int width = viewWidth;
  int height = viewHeight;
  if(viewState.splitHorizontal) height = height/2;
  if(viewState.splitVertical) width = width/2;
  if(viewState.quadView){
   height = height/2;
   width = width/2;
  }

  double sizeFactorWidth = (double)viewport[2]/width;
  if(width < height){
   double sizeFactorHeight = (float)viewport[3]/height;
  }
  // The unprojected position is divided by compassScale before the translation, and the compass
  // geometry is then scaled up by the same factor.
  double compassScale = 3.0;
  double xPos = worldCoords[0]/compassScale;
  double yPos = worldCoords[1]/compassScale;
  gl.glTranslated(xPos, yPos, -1.8/compassScale);
  gl.glRotated(viewState.getAzimuth(), 1.0, 0.0, 0.0);
  gl.glRotated(viewState.getElevation(), 0.0, 0.0, 1.0);
  gl.glScaled(compassScale, compassScale, compassScale);
  // Depth test is off so the compass draws over the scene; it stays off after return, and display
  // and drawScene enable it again.
  gl.glDisable(GL2.GL_DEPTH_TEST);
  gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, new float[]{0.8f, 0.7f, 0.4f, 1.0f}, 0);
  gl.glShadeModel(GL2.GL_SMOOTH);
  gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

  // Eight triangles form a flat four-pointed arrow, two per arm, with the north arm reaching 0.07
  // and the others 0.05 before scaling by arrowSize.
  double arrowSize = 0.5;
  Vector3f normal;

  gl.glBegin(GL2.GL_TRIANGLES);

  // scaleVertices changes the points in place, so each coordinate of a triangle must be set again
  // before scaling; vertex3 stays at the origin for the first two triangles because scaling zero
  // leaves it zero.
  Point3d vertex = new Point3d(-0.05, 0.0, 0.0);
  Point3d vertex2 = new Point3d(-0.01, 0.01, -0.004999999888241291);
  Point3d vertex3 = new Point3d(0.0, 0.0, 0.0);
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  // One flat normal per triangle, computed from its three vertices.
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  vertex.x = 0.05;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = 0.01;
  vertex2.y = -0.01;
  vertex2.z = -0.005;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  vertex.x = 0.0;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = 0.0;
  vertex2.y = 0.07;
  vertex2.z = 0.0;
  vertex3.x = 0.01;
  vertex3.y = 0.01;
  vertex3.z = -0.005;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  vertex.x = 0.0;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = 0.0;
  vertex2.y = -0.05;
  vertex2.z = 0.0;
  vertex3.x = -0.01;
  vertex3.y = -0.01;
  vertex3.z = -0.005;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  vertex.x = 0.05;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = 0.01;
  vertex2.y = 0.01;
  vertex2.z = -0.005;
  vertex3.x = 0.0;
  vertex3.y = 0.0;
  vertex3.z = 0.0;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  // other side of the arrow
  vertex.x = -0.05;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = -0.01;
  vertex2.y = -0.01;
  vertex2.z = -0.005;
  vertex3.x = 0.0;
  vertex3.y = 0.0;
  vertex3.z = 0.0;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  vertex.x = 0.0;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = 0.0;
  vertex2.y = -0.05;
  vertex2.z = 0.0;
  vertex3.x = 0.01;
  vertex3.y = -0.01;
  vertex3.z = -0.004999999888241291;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  vertex.x = 0.0;
  vertex.y = 0.0;
  vertex.z = 0.0;
  vertex2.x = 0.0;
  vertex2.y = 0.07;
  vertex2.z = 0.0;
  vertex3.x = -0.01;
  vertex3.y = 0.01;
  vertex3.z = -0.004999999888241291;
  scaleVertices(vertex, vertex2, vertex3, arrowSize);
  normal = NormalCalculator.computeNormal(vertex, vertex2, vertex3);
  gl.glNormal3f(normal.x, normal.y, normal.z);
  gl.glVertex3d(vertex.x, vertex.y, vertex.z);
  gl.glVertex3d(vertex2.x, vertex2.y, vertex2.z);
  gl.glVertex3d(vertex3.x, vertex3.y, vertex3.z);

  gl.glEnd();

  // Letters use materialColor as emission instead of the arrow's color.
  gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, materialColor, 0);

  if(northLabel==null) northLabel = new TextLabel(gl, glu, "N", 0.0f, labelFont, 0.0f);
  // Letter scale is 0.004 with arrowSize 0.5. N is centred above the north tip, W ends left of the
  // west tip, E starts right of the east tip and S is centred below the south tip.
  float textScale = 0.008f * (float)arrowSize;
  Rectangle2D rect = northLabel.getBounds();
  float scaledWidth = textScale * (float)rect.getWidth() / 2.0f;
  float scaledHeight = textScale * (float)rect.getHeight();
  northLabel.draw(-scaledWidth, 0.08f * (float)arrowSize, 0.0f, textScale, 0.0f, false);

  if(westLabel==null) westLabel = new TextLabel(gl, glu, "W", 0.0f, labelFont, 0.0f);
  rect = westLabel.getBounds();
  scaledWidth = textScale * (float)rect.getWidth() / 2.0f;
  scaledHeight = textScale * (float)rect.getHeight();
  westLabel.draw(-0.08f * (float)arrowSize - scaledWidth, -scaledHeight / 2.0f, 0.0f, textScale, 0.0f, false);

  if(eastLabel==null) eastLabel = new TextLabel(gl, glu, "E", 0.0f, labelFont, 0.0f);
  rect = eastLabel.getBounds();
  scaledWidth = textScale * (float)rect.getWidth() / 2.0f;
  scaledHeight = textScale * (float)rect.getHeight();
  eastLabel.draw(0.06f * (float)arrowSize, -scaledHeight / 2.0f, 0.0f, textScale, 0.0f, false);

  if(southLabel==null) southLabel = new TextLabel(gl, glu, "S", 0.0f, labelFont, 0.0f);
  rect = southLabel.getBounds();
  scaledWidth = textScale * (float)rect.getWidth() / 2.0f;
  scaledHeight = textScale * (float)rect.getHeight();
  southLabel.draw(-scaledWidth, -0.06f * (float)arrowSize - scaledHeight, 0.0f, textScale, 0.0f, false);
 }

 /**
  * Draws grid lines on three box faces chosen by the view angles: a horizontal face, a wall at
  * constant x and a wall at constant y, each with lines at the tick values.
  */
 private void drawGridLines(){
  if(selectionPass) return;

  if(MainApp.useShaders)
   gl.glUseProgram(0);

  gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, axisColor, 0);

  gl.glLineWidth(1.0f);

  gl.glDisable(GL2.GL_LIGHTING);
  gl.glColor3fv(axisColor, 0);
  gl.glBegin(GL2.GL_LINES);
  // Without the frame, the outline of the horizontal grid face is drawn here: at zMax for azimuth
  // in [90, 270), otherwise at zMin.
  if(viewState.showFrame==false){
   if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
    emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);

    emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);

    emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
    emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);

    emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   }
   else{
    emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);

    emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);

    emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);

    emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   }
  }

  double x;
  double y;
  double z;
  // x and y tick lines across the same horizontal face.
  for(int i=0; i<xLabels.size(); i++){
   x = Double.parseDouble(((TextLabel)xLabels.get(i)).getText());
   if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
    emitVertex(gl, x + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
    emitVertex(gl, x + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   }
   else{
    emitVertex(gl, x + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, x + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   }
  }

  for(int i=0; i<yLabels.size(); i++){
   y = Double.parseDouble(((TextLabel)yLabels.get(i)).getText());
   if(!(viewState.getAzimuth() >= 270.0) && !(viewState.getAzimuth() < 90.0)){
    emitVertex(gl, xMin + viewState.scaleX, y - viewState.scaleY, zMax - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, y - viewState.scaleY, zMax - viewState.scaleZ);
   }
   else{
    emitVertex(gl, xMin + viewState.scaleX, y - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, y - viewState.scaleY, zMin - viewState.scaleZ);
   }
  }

  // Elevation up to 180 uses the wall at xMax, otherwise the wall at xMin; vertical lines go at
  // yMin, yMax and each y tick.
  if(viewState.getElevation() <= 180.0){
   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);

   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   for(int i=0; i<yLabels.size(); i++){
    y = Double.parseDouble(((TextLabel)yLabels.get(i)).getText());
    emitVertex(gl, xMax + viewState.scaleX, y - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, y - viewState.scaleY, zMax - viewState.scaleZ);
   }
  }
  else{
   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);

   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   for(int i=0; i<yLabels.size(); i++){
    y = Double.parseDouble(((TextLabel)yLabels.get(i)).getText());
    emitVertex(gl, xMin + viewState.scaleX, y - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, xMin + viewState.scaleX, y - viewState.scaleY, zMax - viewState.scaleZ);
   }
  }

  // Horizontal lines on that x wall at zMin, zMax and each z tick.
  if(viewState.getElevation() <= 180.0){
   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);

   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   for(int i=0; i<zLabels.size(); i++){
    z = Double.parseDouble(((TextLabel)zLabels.get(i)).getText());
    emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, z - viewState.scaleZ);
    emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, z - viewState.scaleZ);
   }
  }
  else{
   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);

   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   for(int i=0; i<zLabels.size(); i++){
    z = Double.parseDouble(((TextLabel)zLabels.get(i)).getText());
    emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, z - viewState.scaleZ);
    emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, z - viewState.scaleZ);
   }
  }

  // Elevation strictly between 90 and 270 uses the wall at yMin, otherwise the wall at yMax; it
  // gets its outline and a vertical line at each x tick.
  if(!(viewState.getElevation() <= 90.0) && !(viewState.getElevation() >= 270.0)){
   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);

   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);

   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);

   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);

   for(int i=0; i<xLabels.size(); i++){
    x = Double.parseDouble(((TextLabel)xLabels.get(i)).getText());
    emitVertex(gl, x + viewState.scaleX, yMin - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, x + viewState.scaleX, yMin - viewState.scaleY, zMax - viewState.scaleZ);
   }
  }
  else{
   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);

   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);

   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);

   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
   emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);

   for(int i=0; i<xLabels.size(); i++){
    x = Double.parseDouble(((TextLabel)xLabels.get(i)).getText());
    emitVertex(gl, x + viewState.scaleX, yMax - viewState.scaleY, zMin - viewState.scaleZ);
    emitVertex(gl, x + viewState.scaleX, yMax - viewState.scaleY, zMax - viewState.scaleZ);
   }
  }

  // z tick lines across the chosen y wall.
  if(!(viewState.getElevation() <= 90.0) && !(viewState.getElevation() >= 270.0)){
   for(int i=0; i<zLabels.size(); i++){
    z = Double.parseDouble(((TextLabel)zLabels.get(i)).getText());
    emitVertex(gl, xMax + viewState.scaleX, yMin - viewState.scaleY, z - viewState.scaleZ);
    emitVertex(gl, xMin + viewState.scaleX, yMin - viewState.scaleY, z - viewState.scaleZ);
   }
  }
  else{
   for(int i=0; i<zLabels.size(); i++){
    z = Double.parseDouble(((TextLabel)zLabels.get(i)).getText());
    emitVertex(gl, xMax + viewState.scaleX, yMax - viewState.scaleY, z - viewState.scaleZ);
    emitVertex(gl, xMin + viewState.scaleX, yMax - viewState.scaleY, z - viewState.scaleZ);
   }
  }

  gl.glEnd();
  // Lighting back on for the layers.
  gl.glEnable(GL2.GL_LIGHTING);
 }

 /**
  * Draws one eye's view. Transforms apply in this order: camera distance, azimuth about x,
  * elevation about the vertical z axis, pan, then axis labels in world units, then shift and scale
  * into data units for the layers. A data point maps to (p - offset + shift) × scale, z also times
  * exaggeration. Example: x range 2000 gives shift -1000 and scale 0.0005, so the box spans -0.5
  * to 0.5.
  */
 private void drawScene(boolean applyScale) {

  checkGlError("start drawScene");

  // viewAngle is the vertical field-of-view angle in degrees, so a smaller viewAngle zooms in.
  updateFrustum(viewState.viewAngle);

  gl.glGetError();

  // applyScale true uses the first eye's frustum, false the second eye's; both come from the
  // updateFrustum call just above.
  if(applyScale){
   gl.glMatrixMode(GL2.GL_PROJECTION);
   gl.glLoadIdentity();
   gl.glFrustum(ViewBounds.left, ViewBounds.right, ViewBounds.bottom, ViewBounds.top, nearClip, farClip);
   gl.glTranslated(ViewBounds.eyeShift, 0.0, 0.0);
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   gl.glLoadIdentity();
   checkGlError("end set Matrix");
  }
  else{
   gl.glMatrixMode(GL2.GL_PROJECTION);
   gl.glLoadIdentity();
   gl.glFrustum(ClipBounds.left, ClipBounds.right, ClipBounds.bottom, ClipBounds.top, nearClip, farClip);
   gl.glTranslated(ClipBounds.eyeShift, 0.0, 0.0);
   gl.glMatrixMode(GL2.GL_MODELVIEW);
   gl.glLoadIdentity();
  }

  gl.glEnable(GL2.GL_LINE_SMOOTH);
  gl.glEnable(GL2.GL_POLYGON_SMOOTH);
  if(!selectionPass){
   gl.glEnable(GL2.GL_BLEND);
  }
  else{
   gl.glDisable(GL2.GL_BLEND);
  }
  gl.glDisable(GL2.GL_BLEND);
  gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
  gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);
  gl.glHint(GL2.GL_POLYGON_SMOOTH_HINT, GL2.GL_NICEST);
  gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);

  // The compass of a previous viewport may have turned depth testing off.
  gl.glEnable(GL2.GL_DEPTH_TEST);

  gl.glDepthFunc(GL2.GL_LEQUAL);
  gl.glDepthFunc(GL2.GL_LESS);
  gl.glTranslated(0.0, 0.0, -(cameraDistance + viewState.depthOffset));

  // Azimuth tilts the scene about the screen x axis, and elevation turns it about the data's
  // vertical axis.
  gl.glRotated(viewState.getAzimuth(), 1.0, 0.0, 0.0);
  gl.glRotated(viewState.getElevation(), 0.0, 0.0, 1.0);
  // Pan is applied after the rotations, so it moves the scene in its own coordinates; panView and
  // mouseDragged therefore convert screen deltas with the elevation's sine and cosine.
  gl.glTranslated(viewState.panX, viewState.panY, viewState.panZ);

  gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, materialColor, 0);
  // Labels are rebuilt here, inside the GL callback, because TextLabel is built with the live gl.
  if(needsRebuild) rebuildLabels();

  // Exploded mode draws no axis labels.
  if(viewState.exploded==false){
   drawAxisLabels();
  }

  // From here on coordinates are data coordinates minus the MainApp offsets, as emitVertex sends
  // them.
  gl.glTranslated(viewState.shiftX * scale, viewState.shiftY * scale, viewState.shiftZ * scale);
  gl.glScaled(scale, scale, scale * viewState.exaggeration);

  if(MainApp.useShaders)
   gl.glUseProgram(0);

  // With no items the frame is drawn here; with items it is drawn in the first layer pass.
  if(viewState.showFrame && viewState.items.size()==0 && !selectionPass){
   drawBoundingBox();
  }

  checkGlError("end draw frame");

  // Normal mode draws items in list order in two passes, layers with stroke width 0 first and
  // layers with a stroke width second. A selection pass clears MainApp.pickEntries, makes one pass
  // and draws every item with its index as id.
  if(!viewState.exploded){
   boolean checkFlip = false;
   int reps = 2;
   if(selectionPass){
    reps = 1;
    MainApp.pickEntries.removeAllElements();
   }

   // opaque layers in the first pass, layers with a stroke width in the second
   for(int i=0; i<reps; i++){

    checkFlip = !checkFlip;

    for(int k=0; k<viewState.items.size(); k++){
     Layer lg = (Layer)viewState.items.get(k);
     int index = -1;
     if(selectionPass){
      index = k;
     }

     lg.registerPicks(MainApp.pickEntries);

     if(checkFlip && lg.getStrokeWidth()==0 || selectionPass){
      lg.draw3d(gl, glu, index, viewState.exaggeration, animating);
     }

     if(MainApp.useShaders)
      gl.glUseProgram(0);

     if(!checkFlip && lg.getStrokeWidth()!=0 && !selectionPass){
      lg.draw3d(gl, glu, index, viewState.exaggeration, animating);
     }

     if(MainApp.useShaders)
      gl.glUseProgram(0);

     // Within the first pass the frame and grid follow each item's draw.
     if(i==0){
      gl.glDisable(GL2.GL_TEXTURE_2D);
      checkGlError("Axis drawn");

      if(viewState.showFrame){
       drawBoundingBox();
      }

      if(drawGrid)
       drawGridLines();
     }
     checkGlError("labels drawn");
    }
    checkGlError("All objects drawn");
   }
   // Crosshair last, over the layers.
   drawCrosshair(true);
   checkGlError("cross drawn");
  }
  else{
   // visible objects spread side by side
   boolean checkFlip = false;
   for(int j=0; j<2; j++){
    checkFlip = !checkFlip;
    // halfWidth centres the spread: with 4 objects the positions are -2, -1, 0 and 1.
    int halfWidth = visibleObjects.size()/2;
    for(int i=0; i<visibleObjects.size(); i++){
     Layer lg = (Layer)visibleObjects.get(i);
     if(checkFlip && lg.getStrokeWidth()==0 || !checkFlip && lg.getStrokeWidth()!=0){
      int index = i - halfWidth;
      int id = -1;
      if(selectionPass){
       id = i;
      }

      // Offset per position is spread percent of the range divided by the object count; z also
      // uses half its range times exaggeration. Example: x range 2000, spreadX 100 and 4 objects
      // give 500 per step.
      gl.glTranslated(index * (xMax - xMin) * viewState.spreadX / 100.0 / visibleObjects.size(),
                      index * viewState.spreadY / 100.0 * (yMax - yMin) / visibleObjects.size(),
                      index * viewState.spreadZ / 100.0 * 0.5 * viewState.exaggeration * (zMax - zMin) / visibleObjects.size());

      lg.draw3d(gl, glu, id, viewState.exaggeration, animating);

      if(MainApp.useShaders)
       gl.glUseProgram(0);

      // The same translation is undone so the next object starts from the shared matrix.
      gl.glTranslated(-index * (xMax - xMin) * viewState.spreadX / 100.0 / visibleObjects.size(),
                      -index * viewState.spreadY / 100.0 * (yMax - yMin) / visibleObjects.size(),
                      -index * viewState.spreadZ / 100.0 * 0.5 * viewState.exaggeration * (zMax - zMin) / visibleObjects.size());
     }
    }
   }
  }
  checkGlError("end drawScene");
 }

 /**
  * Renders one frame with capturing set and returns it as an image. Odd sizes are rounded up to
  * even; the extra column or row stays black, because only viewWidth × viewHeight pixels are
  * copied.
  */
 public BufferedImage captureImage(){

  int w = viewWidth;
  int h = viewHeight;
  if(viewWidth/2 *2 != viewWidth){
   w++;
  }

  if(viewHeight/2 *2 != viewHeight){
   h++;
  }

  capturing = true;
  // capturedPixels holds whatever the last display with capturing set read.
  refresh();

  BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
  // Scan size viewWidth matches the row length of readFramePixels.
  image.setRGB(0, 0, viewWidth, viewHeight, capturedPixels, 0, viewWidth);
  capturing = false;

  return image;
 }

 public int getViewWidth(){
  return viewWidth;
 }

 public Vector3f getLightDirection(){
  return lightDirection;
 }

 public Keyframe getViewState(){
  return viewState;
 }

 /**
  * Runs when the GL context is created: stores gl, glu and the drawable, sets base state, and
  * marks textures and labels for recreation because they belong to a context.
  */
 public void init(GLAutoDrawable drawable) {

  gl = (GL2) drawable.getGL();
  glu = new GLU();
  this.drawable = drawable;
  // display swaps the buffers itself.
  this.drawable.setAutoSwapBufferMode(false);

  checkGlError("start init");

  gl.glEnable(GL2.GL_NORMALIZE);
  gl.glEnable(GL2.GL_DEPTH_TEST);
  gl.glClearColor(viewState.rgba[0], viewState.rgba[1], viewState.rgba[2], viewState.rgba[3]);

  checkGlError("in init");

  if(firstInit){
   firstInit = false;
   // First init only: logs vendor, renderer and version, and turns shaders off when the first
   // character of the version is below 2. Example: a version string starting "4.6" parses as 4.
   glVersion = gl.glGetString(GL2.GL_VERSION);
   System.out.println();
   System.out.println("OpenGL_VENDOR: " + gl.glGetString(GL2.GL_VENDOR));
   System.out.println("OpenGL_RENDERER: " + gl.glGetString(GL2.GL_RENDERER));
   System.out.println("OpenGL_VERSION: " + gl.glGetString(GL2.GL_VERSION));
   System.out.println();
   initialized = true;

   if(Float.parseFloat(glVersion.substring(0, 1)) < 2.0f){
    MainApp.useShaders = false;
    System.out.println("Shader language not supported !");
   }
  }
  checkGlError("in init");

  MainApp.mainWindow.resetDisplays();

  viewState.textureId = -1;
  needsRebuild = true;
 }

 public void invalidateTexture(){
  viewState.textureId = -1;
 }

 /**
  * Keyboard control. Keys arriving sooner than the last frame's duration plus 20 ms are dropped.
  * Without Ctrl or Alt, keys pan, zoom or pick the center; with either, arrows rotate and letters
  * call view commands.
  */
 @Override
 public void keyPressed(KeyEvent e){

  if(System.currentTimeMillis() - lastKeyEventTime < frameDurationMs + 20) return;
  lastKeyEventTime = System.currentTimeMillis();

  if(!e.isControlDown() && !e.isAltDown()){

   // Enter runs an id pick at the view center (selecting set, no coordinate flags) and then pans
   // to MainApp.pickedPoint.
   if(e.getKeyCode() == KeyEvent.VK_ENTER){
    setPickPixel(viewWidth/2, viewHeight/2);
    selecting = true;
    refresh();
    selecting = false;
    centerOnPicked();
    return;
   }

   // Pan step is a twentieth of the smaller view side in pixels, signed by moveDirection; the
   // division is integer before the float conversion. Example: 800 x 600 gives 30.
   float panPixels = viewWidth/20;
   if(viewHeight/20<panPixels) panPixels = viewHeight/20;
   float step = panPixels * MainApp.moveDirection;

   if(e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_A){
    panView(step, 0.0f);
    refresh();
   }

   if(e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_D){
    panView(-step, 0.0f);
    refresh();
   }

   if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_W){
    panView(0.0f, step);
    refresh();
   }

   if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_S){
    panView(0.0f, -step);
    refresh();
   }

   if(e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD){
    double previousViewAngle = viewState.viewAngle;
    // Zoom steps 3% of viewAngle. Example: 25 becomes 24.25. A step that would leave (0, 100] is
    // undone, not clamped.
    viewState.viewAngle -= viewState.viewAngle/100.0 * 3.0;
    if(viewState.viewAngle<=0.0)
     viewState.viewAngle = previousViewAngle;
    if(viewState.viewAngle>100.0)
     viewState.viewAngle = previousViewAngle;
    refresh();
   }

   if(e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT){
    double previousViewAngle = viewState.viewAngle;
    viewState.viewAngle += viewState.viewAngle/100.0 * 3.0;
    if(viewState.viewAngle<=0.0)
     viewState.viewAngle = previousViewAngle;
    if(viewState.viewAngle>100.0)
     viewState.viewAngle = previousViewAngle;
    refresh();
   }
   // Plain keys end here, so the branches below run only with Ctrl or Alt held.
   return;
  }

  if(e.getKeyCode() == KeyEvent.VK_I){
   controller.toggleProbe();
  }

  if(e.getKeyCode() == KeyEvent.VK_S){
   controller.toggleVideoMode();
  }

  if(e.getKeyCode() == KeyEvent.VK_A){
   centerOnPicked();
   return;
  }

  if(e.getKeyCode() == KeyEvent.VK_D){
   resetView();
   return;
  }

  boolean change = false;

  // Arrows rotate in 5 degree steps, up and down on azimuth, left and right on elevation, with one
  // refresh at the end.
  if(e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP){
   viewState.setAzimuth(viewState.getAzimuthRaw() - 5.0);
   change = true;
  }

  if(e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN){
   viewState.setAzimuth(viewState.getAzimuthRaw() + 5.0);
   change = true;
  }

  if(e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_KP_LEFT){
   viewState.setElevation(viewState.getElevationRaw() - 5.0);
   change = true;
  }

  if(e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_KP_RIGHT){
   viewState.setElevation(viewState.getElevationRaw() + 5.0);
   change = true;
  }

  if(e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD){
   double previousViewAngle = viewState.viewAngle;
   viewState.viewAngle -= viewState.viewAngle/100.0 * 3.0;
   if(viewState.viewAngle<=0.0)
    viewState.viewAngle = previousViewAngle;
   if(viewState.viewAngle>100.0)
    viewState.viewAngle = previousViewAngle;
   change = true;
  }

  if(e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT){
   double previousViewAngle = viewState.viewAngle;
   viewState.viewAngle += viewState.viewAngle/100.0 * 3.0;
   if(viewState.viewAngle<=0.0)
    viewState.viewAngle = previousViewAngle;
   if(viewState.viewAngle>100.0)
    viewState.viewAngle = previousViewAngle;
   change = true;
  }

  if(change){
   refresh();
  }
 }

 @Override
 public void keyReleased(KeyEvent e){
  if(e.getKeyCode() == KeyEvent.VK_L){
   swapEyes = false;
   colorMaskMode = 0;
   colorMaskValue = 3;
   refresh();
  }

  if(e.getKeyCode() == KeyEvent.VK_R){
   swapEyes = true;
   colorMaskMode = 3;
   colorMaskValue = 0;
   refresh();
  }

  if(e.getKeyCode() == KeyEvent.VK_I){
   if(System.currentTimeMillis() - lastKeyTime<500){
    return;
   }

   lastKeyTime = System.currentTimeMillis();
   swapEyes = !swapEyes;
   if(swapEyes){
    colorMaskMode = 3;
    colorMaskValue = 0;
   }
   else{
    colorMaskMode = 0;
    colorMaskValue = 3;
   }
   refresh();
  }

  if(e.getKeyCode() == KeyEvent.VK_ESCAPE && controller!=null){
   controller.setLocked(false);
  }
 }

 @Override
 public void keyTyped(KeyEvent e){}

 public void setSnapToAxis(boolean selected) {
  snapToAxis = selected;
 }

 public void setDragRotate(boolean selected) {
  dragRotate = selected;
 }

 /**
  * Sets two directional lights (w = 0) with the same ambient and diffuse colors: LIGHT0 placed
  * along lightDirection and LIGHT1 along its negation, so light comes from both sides.
  */
 private void setupLights(){

  float Light_Ambient[] = { 0.2f, 0.2f, 0.2f, 1.0f };
  // The diffuse array is the lightColor field itself, so setLightColor changes it in place.
  float Light_Diffuse[] = lightColor;
  float Light_Specular[] = { 0.01f, 0.01f, 0.01f, 1.0f };
  gl.glEnable(GL2.GL_LIGHTING);
  gl.glEnable(GL2.GL_LIGHT1);

  gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_AMBIENT, Light_Ambient, 0);
  gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_DIFFUSE, Light_Diffuse, 0);
  gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_SPECULAR, Light_Specular, 0);
  gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, new float[]{-lightDirection.x * 1.0f, -lightDirection.y * 1.0f, -lightDirection.z * 1.0f, 0.0f}, 0);
  gl.glEnable(GL2.GL_LIGHT0);
  gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, Light_Ambient, 0);
  gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, Light_Diffuse, 0);
  gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, new float[]{lightDirection.x * 1.0f, lightDirection.y * 1.0f, lightDirection.z * 1.0f, 0.0f}, 0);
  checkGlError("set light");
 }

 /**
  * Clicks and mouse entry give the GL component focus so key events reach keyPressed.
  */
 @Override
 public void mouseClicked(MouseEvent e) {
  if(panel!=null){
   panel.requestFocus();
  }

  if(canvas!=null){
   canvas.requestFocus();
  }
 }

 /**
  * Mouse drag. pressX and pressY are reset to the current position on each event, so each step
  * uses only the movement since the last one. Left and right together pan, left with Shift pans,
  * plain left rotates, left with Ctrl or Alt or the middle button alone moves the camera in depth,
  * and right alone zooms.
  */
 @Override
 public void mouseDragged(MouseEvent e) {

  if((lastMouseX!=e.getX() || lastMouseY!=e.getY()) && dragEnabled){

   int mouseX = e.getX();
   int mouseY = e.getY();

   double yAngle = 0.0;
   double angleX = 0.0;
   double zAngle = 0.0;

   Dimension dim = e.getComponent().getSize();

   // Exact equality requires buttons 1 and 3 to be down with no other button or modifier key.
   if(e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK + MouseEvent.BUTTON3_DOWN_MASK){
    viewState.panZ = viewState.panZ + viewState.viewAngle/100.0 * (-1*(pressY - mouseY))/200.0 * Math.sin(Math.toRadians(viewState.getAzimuth()));
    double cos = Math.cos(Math.toRadians(viewState.getAzimuth()));
    // Vertical movement goes to z by the azimuth's sine and to x and y by its cosine turned by the
    // elevation; horizontal movement is turned by the elevation only. Each pixel counts viewAngle
    // / 100 / 200. Example: viewAngle 25 and 10 px give 0.0125 world units.
    viewState.panY = viewState.panY + viewState.viewAngle/100.0 * ((pressY - mouseY) * cos)/200.0 * Math.cos(Math.toRadians(viewState.getElevation()))
      + viewState.viewAngle/100.0 * (pressX - mouseX)/200.0 * Math.sin(Math.toRadians(viewState.getElevation()));
    viewState.panX = viewState.panX + viewState.viewAngle/100.0 * ((pressY - mouseY) * cos)/200.0 * Math.sin(Math.toRadians(viewState.getElevation()))
      - viewState.viewAngle/100.0 * (pressX - mouseX)/200.0 * Math.cos(Math.toRadians(viewState.getElevation()));
   }
   else if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK){

    if(!e.isControlDown() && !e.isAltDown()){
     if(e.isShiftDown()){
      viewState.panZ = viewState.panZ + viewState.viewAngle/100.0 * (-1*(pressY - mouseY))/200.0 * Math.sin(Math.toRadians(viewState.getAzimuth()));
      double cos = Math.cos(Math.toRadians(viewState.getAzimuth()));
      viewState.panY = viewState.panY + viewState.viewAngle/100.0 * ((pressY - mouseY) * cos)/200.0 * Math.cos(Math.toRadians(viewState.getElevation()))
        + viewState.viewAngle/100.0 * (pressX - mouseX)/200.0 * Math.sin(Math.toRadians(viewState.getElevation()));
      viewState.panX = viewState.panX + viewState.viewAngle/100.0 * ((pressY - mouseY) * cos)/200.0 * Math.sin(Math.toRadians(viewState.getElevation()))
        - viewState.viewAngle/100.0 * (pressX - mouseX)/200.0 * Math.cos(Math.toRadians(viewState.getElevation()));
     }
     else{
      // A drag across the full width is 360 degrees, scaled by viewAngle/5. Example: 10 px on 800 px at
      // viewAngle 25 is 4.5 × 5 = 22.5 degrees.
      angleX = 360.0 * ((double)(mouseX - pressX) / dim.width);
      yAngle = 360.0 * ((double)(pressY - mouseY) / dim.height);
      zAngle = 360.0 * ((double)(pressY - mouseY + mouseX - pressX) / (dim.width + dim.height));

      double xShift = (double)mouseX - pressX;
      // With dragRotate, a horizontal drag past fontSize pixels and past its earlier peak starts a
      // spin of xShift / (2 × fontSize) per frame. Example: fontSize 12 and 36 px give 1.5.
      // startSpin ignores this while a spin from setSpinSpeed runs.
      if(dragRotate && Math.abs(xShift) > MainApp.fontSize && Math.abs(xShift) > lastDrag){
       startSpin(xShift / (MainApp.fontSize * 2.0));
       lastDrag = Math.abs(xShift);
      }
     }
    }
    else{
     // 0.01 world units of depth per pixel of vertical movement, signed by moveDirection.
     viewState.depthOffset += MainApp.moveDirection * (0.01 * (lastMouseY - e.getY()));
    }
   }
   else if(e.getModifiersEx() == MouseEvent.BUTTON2_DOWN_MASK){
    viewState.depthOffset += MainApp.moveDirection * (0.01 * (lastMouseY - e.getY()));
   }

   // The right button alone zooms by 0.5% of viewAngle per pixel. The same range rule applies as for
   // the keys.
   if(e.getModifiersEx() == MouseEvent.BUTTON3_DOWN_MASK){
    double previousViewAngle = viewState.viewAngle;
    viewState.viewAngle += MainApp.moveDirection * (viewState.viewAngle/100.0) * 0.5 * (pressY - mouseY);
    if(viewState.viewAngle<=0.0)
     viewState.viewAngle = previousViewAngle;
    if(viewState.viewAngle>100.0)
     viewState.viewAngle = previousViewAngle;
   }

   // Reset so the next event measures from here.
   pressX = mouseX;
   pressY = mouseY;

   double angleDivisor = 5.0;
   // With snapToAxis the azimuth change is applied only when val ends in [180, 360]; val starts at
   // 0 and only the two wrap branches set it. Example: a new azimuth of -70 wraps to 290 and is
   // applied.
   if(snapToAxis){
    double val = 0.0;
    if(viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle >= 360.0){
     double next = (viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle) / 360.0;
     val = viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle - next * 360.0;
    }
    if(viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle <= 0.0){
     double next;
     for(next = viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle; next < 0.0; next += 360.0) {}
     val = next;
    }

    if(val >= 180.0 && val <= 360.0){
     viewState.setAzimuth(viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle);
    }
   }
   else{
    viewState.setAzimuth(viewState.getAzimuthRaw() - viewState.viewAngle/angleDivisor * yAngle);
   }
   // Elevation and roll follow the rotation angles, which stay 0 outside plain left drags.
   viewState.setElevation(viewState.getElevationRaw() + viewState.viewAngle/angleDivisor * angleX);
   viewState.setRoll(viewState.getRoll() + viewState.viewAngle/angleDivisor * zAngle);

   refresh();

   lastMouseX = e.getX();
   lastMouseY = e.getY();
  }
 }

 @Override
 public void mouseEntered(MouseEvent e) {
  if(panel!=null){
   panel.requestFocus();
  }

  if(canvas!=null){
   canvas.requestFocus();
  }
 }

 @Override
 public void mouseExited(MouseEvent e) {}

 /**
  * Hover mode turns mouse movement into a data offset from pickPoint and reports it to the pick
  * listeners; pickPoint itself is not changed here.
  */
 @Override
 public void mouseMoved(MouseEvent e){
  if(viewState.exploded==false && hoverEnabled){
   double z = 0.0;
   // Both offsets divide by half the view width. Example: x range 2000, width 800 and the pointer
   // 4 px to the left give xDiff 20, reported as pickPoint.x - 20.
   double xDiff = (xMax - xMin) * (lastMouseX - e.getX()) / (viewWidth/2);
   double yDiff = (yMax - yMin) * (lastMouseY - e.getY()) / (viewWidth/2);

   if(pickListeners.size()>0){
    for(int i=0; i<pickListeners.size(); i++){
     ((PointListener)pickListeners.get(i)).onPoint(pickPoint.x - xDiff, pickPoint.y + yDiff, pickPoint.z + z, 0.0, this);
    }
   }

   lastMouseX = e.getX();
   lastMouseY = e.getY();
  }
 }

 /**
  * Starts a click or drag: stores the press position for drag deltas and click detection, sets the
  * pick pixel, stops a drag-started spin and resets the drag peak.
  */
 @Override
 public void mousePressed(MouseEvent e) {
  lastMouseX = e.getX();
  lastMouseY = e.getY();
  pressX = e.getX();
  pressY = e.getY();
  pickX = e.getX();
  pickY = e.getY();
  setPickPixel(e.getX(), e.getY());

  // startSpin(0) stops the timer unless a spin set by setSpinSpeed is running.
  startSpin(0.0);

  lastDrag = 0.0;
 }

 /**
  * A release within 3 pixels of the press counts as a click. With pickArmed, three coordinate
  * passes fill pickedCoords; a hit is stored in MainApp.pickedPoint, passed on to other views and
  * followed by an id pass that finds the object under the pointer.
  */
 @Override
 public void mouseReleased(MouseEvent e) {

  setPickPixel(e.getX(), e.getY());

  // a click, not a drag
  if(Math.abs(pickX - e.getX()) < 3 && Math.abs(pickY - e.getY()) < 3){

   setPickPixel(e.getX(), e.getY());

   if(pickArmed){

    if(MainApp.showInfoWindow){
     MainApp.mainWindow.showLogWindow();
    }

    // The background is cleared to all zeros during the passes, so an empty pixel reads zero in
    // every channel, which pickAt treats as no hit; the color is restored afterwards.
    float r = viewState.rgba[0];
    float g = viewState.rgba[1];
    float b = viewState.rgba[2];
    float a = viewState.rgba[3];
    viewState.rgba[0] = 0.0f;
    viewState.rgba[1] = 0.0f;
    viewState.rgba[2] = 0.0f;
    viewState.rgba[3] = 0.0f;

    // one color-coded pass per coordinate
    selecting = true;
    // Each refresh runs pickAt with one of the three flags set and writes one component of
    // pickedCoords.
    MainApp.pickingX = true;
    refresh();
    MainApp.pickingX = false;
    MainApp.pickingY = true;
    refresh();
    MainApp.pickingY = false;
    MainApp.pickingZ = true;
    refresh();
    MainApp.pickingZ = false;

    viewState.rgba[0] = r;
    viewState.rgba[1] = g;
    viewState.rgba[2] = b;
    viewState.rgba[3] = a;

    // The previous selection is unhighlighted before a new one can be made.
    if(selectedObject!=null){
     selectedObject.setHighlight(false);
     pickedObject = null;
    }

    if(pickedCoords[0]==0.0 && pickedCoords[1]==0.0 && pickedCoords[2]==0.0){
     selecting = false;
     refresh();
     refresh();
    }
    else{
     pickedPoint.x = pickedCoords[0];
     pickedPoint.y = pickedCoords[1];
     pickedPoint.z = pickedCoords[2];

     // Written into MainApp.pickedPoint, which centerOnPicked and other views read.
     MainApp.pickedPoint.x = pickedCoords[0];
     MainApp.pickedPoint.y = pickedCoords[1];
     MainApp.pickedPoint.z = pickedCoords[2];

     MainApp.mainWindow.getGlView().getSelectedItem().onDataSet(new Point3d(MainApp.pickedPoint.x, MainApp.pickedPoint.y, MainApp.pickedPoint.z));
     MainApp.mainWindow.getView2DPane().getInfoPanel().getMapCanvas().moveShapePoint(MainApp.pickedPoint.x, MainApp.pickedPoint.y);

     String numX = MainApp.numberFormat.format(MainApp.pickedPoint.x);
     String numY = MainApp.numberFormat.format(MainApp.pickedPoint.y);
     String numZ = MainApp.numberFormat.format(MainApp.pickedPoint.z);

     System.out.println("Picked coordinate = (" + numX + "," + numY + "," + numZ + ")");

     // selecting is still true and no coordinate flag is set, so this refresh runs an id pass,
     // which sets pickedObject and highlights a geological unit.
     if(pickPending==false){
      refresh();
      if(pickedObject!=null){
       System.out.print("3D INFO :");
       System.out.println("->");
       pickedObject.printLines();
      }
     }
     else{
      // In pick mode the object lookup is skipped and a new item is created at the picked x and y.
      selecting = false;
      refresh();
      MainApp.mainWindow.createSdlAtPoint((float)MainApp.pickedPoint.x, (float)MainApp.pickedPoint.y);
     }

     if(pickedObject!=null){
      // For a voxel model the highlight follows whether the entry's text contains "Selected
      // voxel".
      if(pickedObject.getSource() instanceof VoxelModel){
       boolean picked = pickedObject.containsText("Selected voxel");
       ((VoxelModel)pickedObject.getSource()).pickAt(pickedPoint.x, pickedPoint.y, pickedPoint.z);
       ((VoxelModel)pickedObject.getSource()).setHighlight(picked);

       System.out.println("Voxel -->  ( " + pickedPoint.x + "," + pickedPoint.y + "," + pickedPoint.z + " )");
      }

      if(pickedObject.getSource() instanceof DrillLogMap){
       String description = ((DrillLogMap)pickedObject.getSource()).describeAt(pickedPoint.x, pickedPoint.y, pickedPoint.z);
       System.out.println(description);
      }

      System.out.println("__________________________________________________________");
     }

     selecting = false;
     refresh();
    }
   }
  }
 }

 /**
  * Wheel zoom, enabled by MainApp.wheelZoom and throttled to one step per 1.1 frame durations.
  */
 @Override
 public void mouseWheelMoved(MouseWheelEvent e) {

  if(!MainApp.wheelZoom) return;

  long now = System.currentTimeMillis();
  if(now - lastWheelTime < frameDurationMs * 1.1) return;
  lastWheelTime = now;

  // Each notch changes viewAngle by 10% in the direction set by moveDirection.
  int amount = -10;
  // Example: viewAngle 25, wheel turned up (negative rotation) and moveDirection 1 give 25 + 2.5 =
  // 27.5; a step that would leave (0, 100] is undone.
  if(e.getWheelRotation() < 0){
   amount = 10;
  }
  double previousViewAngle = viewState.viewAngle;
  viewState.viewAngle += MainApp.moveDirection * (viewState.viewAngle/100.0) * amount;
  if(viewState.viewAngle<=0.0)
   viewState.viewAngle = previousViewAngle;
  if(viewState.viewAngle>100.0)
   viewState.viewAngle = previousViewAngle;

  refresh();
 }

 /**
  * Multiplies all three points in place by factor.
  */
 private static void scaleVertices(Point3d vertex, Point3d vertex2, Point3d vertex3, double factor){
  vertex.x *= factor;
  vertex.y *= factor;
  vertex.z *= factor;
  vertex2.x *= factor;
  vertex2.y *= factor;
  vertex2.z *= factor;
  vertex3.x *= factor;
  vertex3.y *= factor;
  vertex3.z *= factor;
 }

 // reorders the geological units by the project's unit name list
 private void sortUnitsByName() {
  // Without a project the order is left unchanged.
  if(TinModelBuilder.getProject()==null) return;
  Vector units = new Vector();
  // Units are taken out of the list first; i-- keeps the index on the element that moved into the
  // removed slot. Reinserted units end up after all other items.
  for(int i=0; i<viewState.items.size(); i++){
   if(viewState.items.get(i) instanceof GeologicalUnit){
    units.add(viewState.items.get(i));
    viewState.items.removeElementAt(i);
    i--;
   }
  }

  if(TinModelBuilder.getProject()!=null && units.size()>0){
   Vector names = TinModelBuilder.getProject().getUnitNames();
   if(units.size()>0){
    // Units are re-added at the end in name-list order, matched case-insensitively. Each unit is
    // added once, and units whose names are not listed follow after the listed ones.
    for(int i=0; i<names.size(); i++){
     String unitName = (String)names.get(i);
     for(int j=0; j<units.size(); j++){
      if(((GeologicalUnit)units.get(j)).getName().compareToIgnoreCase(unitName)==0){
       viewState.items.add(units.get(j));
       units.removeElementAt(j);
       j--;
      }
     }
    }
    viewState.items.addAll(units);
   }
  }
 }

 /**
  * Moves the crosshair to p; drawCrosshair clamps it into the box when drawing.
  */
 @Override
 public void onDataSet(Point3d p){
  pickPoint.x = p.x;
  pickPoint.y = p.y;
  pickPoint.z = p.z;

  if(hoverEnabled) refresh();
 }

 @Override
 public void onDataSetWithLabels(Point3d p, String[] labels, float value) {
  pickPoint.x = p.x;
  pickPoint.y = p.y;
  pickPoint.z = p.z;

  if(hoverEnabled) refresh();
 }

 // renders with color-coded ids or coordinates and reads the pixel under the pick position
 private void pickAt(int pickPixelX, int pickPixelY){

  this.pickScreenX = pickPixelX;
  // The viewport is read before drawing, so the y flip uses the viewport of the pass being picked.
  gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
  this.pickScreenY = pickPixelY;
  // selectionPass makes drawScene skip labels, frame and grid and draw each item with its index;
  // it is reset before the pixel is read.
  selectionPass = true;

  if(debugGl) System.out.println("3d selection running");

  // With none of the three flags set, this is an id pass. Each layer is drawn in a color that
  // encodes its LogEntry id. The pixel under the pointer then selects the entry from
  // pickEntries, which the selection pass just refilled.
  if(!MainApp.pickingX && !MainApp.pickingY && !MainApp.pickingZ){
   drawScene(true);
   selectionPass = false;
   checkGlError("pick refresh  ");
   gl.glFlush();

   if(panel!=null) panel.swapBuffers();
   if(canvas!=null) canvas.swapBuffers();

   // AWT counts y from the top and glReadPixels counts from the bottom, hence viewport[3] - y.
   // viewport holds the viewport read at the start of pickAt.
   gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_RED, GL2.GL_FLOAT, pixelReadBuffer);
   float redByte = pixelReadBuffer.get(0) * 255.0f;
   gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_GREEN, GL2.GL_FLOAT, pixelReadBuffer);
   float greenByte = pixelReadBuffer.get(0) * 255.0f;
   gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_BLUE, GL2.GL_FLOAT, pixelReadBuffer);
   float blueByte = pixelReadBuffer.get(0) * 255.0f;
   gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_ALPHA, GL2.GL_FLOAT, pixelReadBuffer);
   // The red, green and blue bytes are packed into an id by GeometryUtil.packColor.
   int id = GeometryUtil.packColor(0, Math.round(redByte), Math.round(greenByte), Math.round(blueByte));

   // When several entries share the id, the last one wins. A geological unit is highlighted and
   // kept in selectedObject so the next click can unhighlight it.
   for(int i=0; i<MainApp.pickEntries.size(); i++){
    LogEntry entry = (LogEntry)MainApp.pickEntries.get(i);
    if(entry.getId()==id){
     pickedObject = entry;
     if(pickedObject.getSource() instanceof GeologicalUnit){
      ((GeologicalUnit)pickedObject.getSource()).setHighlight(true);
      selectedObject = pickedObject.getSource();
     }
    }
   }
   return;
  }

  // Coordinate pass: the same selection drawing, with one of the MainApp picking flags set.
  selectionPass = true;
  drawScene(true);
  selectionPass = false;
  checkGlError("pick refresh  ");

  if(panel!=null) panel.swapBuffers();
  if(canvas!=null) canvas.swapBuffers();

  gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_RED, GL2.GL_FLOAT, pixelReadBuffer);
  float red = pixelReadBuffer.get(0);
  gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_GREEN, GL2.GL_FLOAT, pixelReadBuffer);
  float green = pixelReadBuffer.get(0);
  gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_BLUE, GL2.GL_FLOAT, pixelReadBuffer);
  float blue = pixelReadBuffer.get(0);
  gl.glReadPixels(pickScreenX, viewport[3] - pickScreenY, 1, 1, GL2.GL_ALPHA, GL2.GL_FLOAT, pixelReadBuffer);
  float alpha = pixelReadBuffer.get(0);

  // All four channels zero is the cleared background, so the whole result is reset to zero.
  if(red == 0.0f && green == 0.0f && blue == 0.0f && alpha == 0.0f){
   pickedCoords[0] = 0.0;
   pickedCoords[1] = 0.0;
   pickedCoords[2] = 0.0;
   return;
  }

  // the four channels hold the coordinate as bytes, in hundredths
  float redPart = red * 255.0f * 1.6777216E07f;
  float greenPart = green * 255.0f * 65536.0f;
  float bluePart = blue * 255.0f * 256.0f;
  float alphaPart = alpha * 255.0f;

  // Red is the most significant byte and alpha the least. Example: bytes 0, 0, 3 and 232 give 3 ×
  // 256 + 232 = 1000, so the coordinate is 10.00 plus the offset that emitVertex subtracted.
  if(MainApp.pickingX){
   pickedCoords[0] = (redPart + greenPart + bluePart + alphaPart) / 100.0f + MainApp.offsetX;
  }

  if(MainApp.pickingY){
   pickedCoords[1] = (redPart + greenPart + bluePart + alphaPart) / 100.0f + MainApp.offsetY;
  }

  if(MainApp.pickingZ){
   pickedCoords[2] = (redPart + greenPart + bluePart + alphaPart) / 100.0f + MainApp.offsetZ;
  }

  // Reached only when a coordinate pass hits something.
  controller.restoreCursor();
 }

 /**
  * Unprojects window position (x, y) at the given depth through the current matrices into
  * worldCoords; y counts from the top and is flipped here, so call it after the matrices are set.
  */
 private void unprojectPoint(int x, int y, double depth){
  gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
  gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelMatrix, 0);
  gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projMatrix, 0);

  // Example: viewport height 600 and y 100 give GL row 499.
  unprojY = viewport[3] - y - 1;

  glu.gluUnProject(x, unprojY, depth, modelMatrix, 0, projMatrix, 0, viewport, 0, worldCoords, 0);
 }

 /**
  * Draws a frame through drawable.display() unless suppressed or disabled, then refreshes the
  * linked view and records how long this took.
  */
 public void refresh(){
  if(suppressRefresh) return;

  if(!renderEnabled) return;

  long now = System.currentTimeMillis();
  try{
   if(drawable!=null){
    checkGlError("in refresh  ");
    try{
     // glError is cleared before each attempt and set again on a GLException; a display triggered
     // outside refresh then sees the flag and draws nothing.
     glError = false;
     drawable.display();
    }
    catch(GLException e){
     e.printStackTrace();
     System.out.println("OpenGL problem !");
     glError = true;
     controller.exitFullScreen();
     return;
    }
   }

   if(linkedView!=null){
    linkedView.refresh();
   }
  }
  catch(Exception f){
   System.out.println(f);
   f.printStackTrace();
  }

  // Time of the whole refresh, linked view included, used by the input throttles.
  frameDurationMs = System.currentTimeMillis() - now;
 }

 /**
  * Derives placement from the box: offsets go to its minimum corner, shifts move its center to the
  * origin, and the scale makes the larger horizontal range one world unit. Layers are told when an
  * offset changes, and geological units are resorted.
  */
 private void updateBounds(){
  double scalex = xMax - xMin;
  double scaley = yMax - yMin;
  double scalez = zMax - zMin;
  double sceneWidth = 1.0;

  MainApp.scaleX = scalex;
  MainApp.scaleY = scaley;
  MainApp.scaleZ = scalez;
  // Example: x range 2000 gives shift -1000; z shifts by half its range times exaggeration, since
  // z is scaled by it as well.
  double mx = -(xMax - xMin)/2.0;
  double my = -(yMax - yMin)/2.0;
  double mz = -(zMax - zMin)/2.0 * viewState.exaggeration;
  boolean offsetChanged = false;
  if(MainApp.offsetX!=xMin){
   MainApp.offsetX = xMin;
   offsetChanged = true;
  }

  if(MainApp.offsetY!=yMin){
   MainApp.offsetY = yMin;
   offsetChanged = true;
  }

  if(MainApp.offsetZ!=zMin){
   MainApp.offsetZ = zMin;
   offsetChanged = true;
  }

  double maxVal;
  if(scalex>scaley){
   maxVal = scalex;
  }
  else{
   maxVal = scaley;
  }

  // Layers are notified only when an offset actually changed, since a change moves every vertex
  // emitVertex sends.
  if(offsetChanged){
   for(int i=0; i<MainApp.layers.size(); i++){
    ((Layer)MainApp.layers.get(i)).onBoundsChanged();
   }
  }

  // One scale is used for all axes, taken from the larger horizontal range. Example: x 2000 and y
  // 1000 give 0.0005. z is stretched separately by exaggeration. Zero x and y ranges divide by zero.
  setTranslationScale(mx, my, mz, sceneWidth * (1 / maxVal));
  sortUnitsByName();
 }

 /**
  * Same mapping as drawScene's shift and scale, for placing labels before that scale is applied;
  * works in place.
  */
 private void toWorldCoords(Point3d projection){
  projection.x = (projection.x - MainApp.offsetX + viewState.shiftX) * scale;
  projection.y = (projection.y - MainApp.offsetY + viewState.shiftY) * scale;
  projection.z = (projection.z - MainApp.offsetZ) * (scale * viewState.exaggeration) + viewState.shiftZ * scale;
 }

 /**
  * Only stores the size; display sets the viewports from it on each frame.
  */
 public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
  viewWidth = width;
  viewHeight = height;
 }

 /**
  * Acts only when the setting changes; turning quad-buffer stereo on turns anaglyph off, turning
  * it off ends stereo altogether.
  */
 public void setStereoMode(boolean stereo){
  if(viewState.quadBufferStereo!=stereo){
   if(!stereo){
    viewState.quadBufferStereo = false;
    viewState.stereo = false;
    gl.glDisable(GL2.GL_STEREO);
    refresh();
    return;
   }
   viewState.quadBufferStereo = true;
   viewState.stereo = true;
   viewState.anaglyph = false;
   gl.glEnable(GL2.GL_STEREO);
   refresh();
  }
 }

 /**
  * Anaglyph and stereo are set together, and anaglyph replaces quad-buffer stereo.
  */
 public void setAnaglyph(boolean anaglyph){
  viewState.anaglyph = anaglyph;
  viewState.stereo = anaglyph;
  if(viewState.anaglyph && viewState.quadBufferStereo) viewState.quadBufferStereo = false;
  refresh();
 }

 public void setExploded(boolean flag) {
  viewState.exploded = flag;
  refresh();
 }

 /**
  * Continuous spin: a nonzero speed starts the timer and clears spinStopped, which makes startSpin
  * ignore mouse-driven calls until speed 0 stops it. The sign sets the frame step direction.
  */
 public void setSpinSpeed(double speed){
  this.rotationSpeed = speed;
  if(speed!=0){
   spinStopped = false;
   lastDrag = 0;
   spinTimer.start();
   if(speed>0) spinDirection = 1;
   else spinDirection = -1;
  }
  else{
   spinStopped = true;
   spinTimer.stop();
   spinDirection = 0;
  }
 }

 /**
  * Drag-started spin; ignored while a spin from setSpinSpeed runs. Speed 0 stops the timer.
  */
 public void startSpin(double speed){
  if(!spinStopped) return;

  this.rotationSpeed = speed;
  if(speed!=0){
   spinTimer.start();
   if(speed>0) spinDirection = 1;
   else spinDirection = -1;
  }
  else {
   spinTimer.stop();
   spinDirection = 0;
  }
 }

 /**
  * getRGBComponents fills all four entries of rgba, which display uses as the clear color.
  */
 public void setBackground(Color color){
  color.getRGBComponents(viewState.rgba);
  viewState.backgroundColor = color;
  refresh();
  refresh();
 }

 /**
  * textureId -1 makes drawBackgroundImage upload the new image on its next call.
  */
 public void setTexture(BufferedImage img){
  viewState.textureId = -1;
  viewState.texture = img;
 }

 public void setOverlayImage(BufferedImage img){
  viewState.overlayId = -99999;
  viewState.overlay = img;
 }

 public void setShowBackground(boolean showBackground) {
  viewState.showBackground = showBackground;
  refresh();
 }

 /**
  * Default view: azimuth -60, elevation 20, no pan, viewAngle 25 and a depth value of 50, which
  * setDepthOffset maps to 0.
  */
 public void resetView() {
  setViewAngles(-60.0f, 20.0f);
  setTranslation(0.0, 0.0, 0.0);
  setZoomValue(25.0f);
  setDepthOffset(50.0f);
  refresh();
 }

 /**
  * Sets the vertical exaggeration; updateBounds recomputes the z shift, which depends on it.
  */
 public void setZoom(float zoomFactor) {
  viewState.exaggeration = zoomFactor;
  updateBounds();
  refresh();
 }

 /**
  * Example: 50 becomes 0.25, the initial value.
  */
 public void setEyeSeparation(float eyeSeparation) {
  this.eyeSeparation = eyeSeparation / 200.0f;
  refresh();
 }

 public void setHoverEnabled(boolean hoverEnabled) {
  this.hoverEnabled = hoverEnabled;
  refresh();
 }

 public void setShowExtraLines(boolean flag){
  showExtraLines = flag;
  refresh();
 }

 public void setMaterialColor(Color color){
  color.getRGBColorComponents(materialColor);
  // needsRebuild makes drawScene recreate the labels on the next frame.
  needsRebuild = true;
  refresh();
 }

 public void setLabelScale(float fontSize){
  this.labelSize = fontSize;
  // Values above 0.51 grow four times faster. Example: 0.6 becomes 0.51 + 0.09 × 4 = 0.87.
  if(this.labelSize>0.51) this.labelSize = 0.51f + (this.labelSize - 0.51f) * 4.0f;
  needsRebuild = true;
  refresh();
 }

 public void setFontName(String newFont){
  fontName = newFont;
  needsRebuild = true;
  // Font size 3 as for the initial font; labels are rebuilt with it on the next frame.
  labelFont = new Font(fontName, fontStyle, 3);
  refresh();
 }

 // frustums of both eyes, shifted by half the eye separation
 private void updateFrustum(double angle){
  double degToRad = 0.0174532925;
  double fact = 1.0;
  double ratio = (double)viewWidth / viewHeight;
  // Example: near 2 and angle 25 give 2 × tan(12.5°) ≈ 0.443, and at 800 x 600 halfWidth ≈ 0.591.
  // A view height of 0 makes the ratio infinite.
  double halfHeight = nearClip * Math.tan(degToRad * angle / 2.0);
  double halfWidth = ratio * halfHeight;
  // The frustum is shifted sideways for each eye by half the eye separation, scaled to the near
  // plane. Example: eye separation 0.25, near 2, distance 5 gives 0.05.
  double offset = eyeSeparation / 2.0 * nearClip / cameraDistance;
  // ViewBounds and ClipBounds are reached through their type and shared. Every draw recomputes
  // them before calling glFrustum.
  ViewBounds.top = halfHeight;
  ViewBounds.bottom = -halfHeight;
  ViewBounds.left = -halfWidth + offset;
  ViewBounds.right = halfWidth + offset;
  ViewBounds.eyeShift = eyeSeparation / 2.0;

  // The second eye's bounds mirror the first: the frustum shift and eyeShift change sign.
  ClipBounds.top = halfHeight;
  ClipBounds.bottom = -halfHeight;
  ClipBounds.left = -halfWidth - offset;
  ClipBounds.right = halfWidth - offset;
  ClipBounds.eyeShift = -eyeSeparation / 2.0;
 }

 /**
  * Registers this view for mouse, motion, wheel and key events of the canvas; mouse and motion
  * listeners are removed first so a repeated call does not add them twice.
  */
 public void attachToCanvas(GLCanvas canvas) {
  this.canvas = canvas;
  this.canvas.removeMouseListener(this);
  this.canvas.removeMouseMotionListener(this);

  this.canvas.addMouseListener(this);
  this.canvas.addMouseWheelListener(this);
  this.canvas.addMouseMotionListener(this);
  this.canvas.addKeyListener(this);
 }

 public void attachToPanel(GLJPanel panel) {
  this.panel = panel;
  this.panel.removeMouseListener(this);
  this.panel.removeMouseMotionListener(this);

  this.panel.addMouseListener(this);
  this.panel.addMouseWheelListener(this);
  this.panel.addMouseMotionListener(this);
  this.panel.addKeyListener(this);
 }

 /**
  * Arms coordinate picking, clears highlights on all items and turns pick mode off.
  */
 public void setPickArmed(boolean flag){
  for(int i=0; i<viewState.items.size(); i++){
   ((Layer)viewState.items.get(i)).setHighlight(false);
  }

  pickArmed = flag;
  pickPending = false;
 }

 /**
  * Pick mode arms picking and makes a successful pick create an item at the point instead of
  * printing object info.
  */
 public void setPickMode(boolean flag){
  for(int i=0; i<viewState.items.size(); i++){
   ((Layer)viewState.items.get(i)).setHighlight(false);
  }

  pickPending = flag;
  pickArmed = flag;
 }

 public void setShowLabels(boolean flag) {
  showLabels = flag;
  refresh();
 }

 public void setLightDirection(Vector3f lightDirection) {
  this.lightDirection = lightDirection;
  refresh();
 }

 /**
  * Sets the data box, moves the crosshair to its center and recomputes placement; labels are
  * marked only once GL exists, since init marks them anyway.
  */
 public void setBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
  xMin = minX;
  xMax = maxX;
  yMin = minY;
  yMax = maxY;
  zMin = minZ;
  zMax = maxZ;

  pickPoint.x = xMin + (xMax - xMin)/2.0;
  pickPoint.y = yMin + (yMax - yMin)/2.0;
  pickPoint.z = zMin + (zMax - zMin)/2.0;

  if(gl!=null) needsRebuild = true;

  updateBounds();
 }

 public void setPickScale(double factor){
  pickFactor = factor;
 }

 public void setSideBySide(boolean sideBySide) {
  viewState.quadView = sideBySide;
  refresh();
 }

 public void setQuadElevationStep(float step){
  viewState.quadElevationStep = step;
  refresh();
 }

 public void setQuadAzimuthStep(float step) {
  viewState.quadAzimuthStep = step;
  refresh();
 }

 public void setAnimating(boolean animate) {
  animating = animate;
 }

 /**
  * updateBounds writes the current shifts into the new keyframe and refreshes.
  */
 public void setViewState(Keyframe keyframe) {
  viewState = keyframe;
  updateBounds();
 }

 /**
  * Pans by screen deltas in pixels with the same conversion as drag panning. Example: viewAngle 25
  * and dx 30 at elevation 0 lower panX by 0.0375.
  */
 private void panView(float dx, float dy){
  viewState.panZ = viewState.panZ + viewState.viewAngle/100.0 * (-1.0f * dy)/200.0 * Math.sin(Math.toRadians(viewState.getAzimuth()));
  double cos = Math.cos(Math.toRadians(viewState.getAzimuth()));
  viewState.panY = viewState.panY + viewState.viewAngle/100.0 * (dy * cos)/200.0 * Math.cos(Math.toRadians(viewState.getElevation()))
    + viewState.viewAngle/100.0 * dx/200.0 * Math.sin(Math.toRadians(viewState.getElevation()));
  viewState.panX = viewState.panX + viewState.viewAngle/100.0 * (dy * cos)/200.0 * Math.sin(Math.toRadians(viewState.getElevation()))
    - viewState.viewAngle/100.0 * dx/200.0 * Math.cos(Math.toRadians(viewState.getElevation()));
 }

 /**
  * Pans so the picked point lands at the rotation center: pan becomes minus its world position,
  * matching toWorldCoords.
  */
 public void centerOnPicked() {
  if(viewState.items.size()==0) return;
  // Coordinates above 1E32 count as unset: an unset x cancels, and an unset z is replaced by the
  // box's middle height and leaves panZ unchanged.
  if(MainApp.pickedPoint.x > 1E32) return;

  if(MainApp.pickedPoint.z > 1E32){
   MainApp.pickedPoint.z = zMin + (zMax - zMin) / 2.0;
  }
  else{
   viewState.panZ = -1.0 * (((MainApp.pickedPoint.z - MainApp.offsetZ) * viewState.exaggeration + viewState.shiftZ) * scale);
  }
  viewState.panX = -1.0 * ((MainApp.pickedPoint.x - MainApp.offsetX + viewState.shiftX) * scale);
  viewState.panY = -1.0 * ((MainApp.pickedPoint.y - MainApp.offsetY + viewState.shiftY) * scale);
  refresh();
 }

 public void setController(View3DWindow controller) {
  this.controller = controller;
 }

 public void setShowBounds(boolean showBBox) {
  viewState.showFrame = showBBox;
  refresh();
 }

 public void setShowNorthArrow(boolean showNorthArrow) {
  viewState.showNorthArrow = showNorthArrow;
  refresh();
 }

 public void setNorthArrowOnTop(boolean onTop) {
  viewState.northArrowOnTop = onTop;
  refresh();
 }

 /**
  * Sets both angles without refreshing.
  */
 public void setViewAngles(float azimuth, float elevation) {
  viewState.setAzimuth(azimuth);
  viewState.setElevation(elevation);
 }

 public void setShowGrid(boolean showGrid) {
  drawGrid = showGrid;
  refresh();
 }

 public void setAxisColor(Color color){
  color.getRGBColorComponents(axisColor);
  refresh();
 }

 public void setLightColor(Color color){
  color.getRGBColorComponents(lightColor);
  refresh();
 }

 /**
  * Scales by pickFactor and truncates to whole pixels.
  */
 private void setPickPixel(int pickPixelX, int pickPixelY){
  this.pickPixelX = (int)(pickPixelX * pickFactor);
  this.pickPixelY = (int)(pickPixelY * pickFactor);
 }

 public void setSplitVertical(boolean splitVertical) {
  viewState.splitVertical = splitVertical;
  refresh();
 }

 public void setDepthOffset(float depthOffset) {
  // Maps a value around 50 to a depth offset: 50 gives 0, 100 gives 2, 0 gives -2.
  viewState.depthOffset = (depthOffset - 50.0f) / 50.0f * 2.0f;
  refresh();
 }

 public void setLabelOffset(float labelOffset) {
  // weight becomes textScale in drawAxisLabels.
  viewState.weight = labelOffset;
  refresh();
 }

 public void setSplitHorizontal(boolean splitHorizontal) {
  viewState.splitHorizontal = splitHorizontal;
  refresh();
 }

 public void setPointSize(float pointSize) {
  viewState.pointSize = pointSize;
  refresh();
 }

 /**
  * Stores the shifts in the view state and the scale in this view, then redraws; updateBounds is
  * its caller.
  */
 private void setTranslationScale(double xOffset, double yOffset, double zOffset, double scaleValue){
  viewState.shiftX = xOffset;
  viewState.shiftY = yOffset;
  viewState.shiftZ = zOffset;
  scale = scaleValue;
  refresh();
 }

 /**
  * Sets pan without refreshing.
  */
 public void setTranslation(double x, double y, double z) {
  viewState.panX = x;
  viewState.panY = y;
  viewState.panZ = z;
 }

 public void setFogStrength(float fogStrength) {
  viewState.fogStrength = fogStrength;
  refresh();
 }

 public void setFrames(Vector frames){
  this.frames = frames;
 }

 public void setAutoRefresh(boolean autoRefresh) {
  renderEnabled = autoRefresh;
 }

 /**
  * Stores the caller's Vector itself, so later changes to it show in the view and sortUnitsByName
  * reorders it.
  */
 public void setObjects(Vector overlapObjects) {
  viewState.items = overlapObjects;
 }

 public void setViewSize(int width, int height) {
  viewWidth = width;
  viewHeight = height;
 }

 public void setXAxisName(String name){
  needsRebuild = true;
  xAxisName = name;
  refresh();
 }

 /**
  * Pitch is stored as the azimuth, and setYaw stores yaw as the elevation.
  */
 public void setPitch(float pitch) {
  viewState.setAzimuth(pitch);
 }

 public void setSpreadX(float spread) {
  viewState.spreadX = spread;
  refresh();
 }

 public void setYAxisName(String name){
  needsRebuild = true;
  yAxisName = name;
  refresh();
 }

 public void setYaw(float yaw) {
  viewState.setElevation(yaw);
 }

 public void setSpreadY(float spread) {
  viewState.spreadY = spread;
  refresh();
 }

 /**
  * Sets viewAngle directly, without the (0, 100] check used by the zoom inputs and without
  * refreshing.
  */
 public void setZoomValue(float zoomFactor) {
  viewState.viewAngle = zoomFactor;
 }

 public void setSpreadZ(float spread) {
  viewState.spreadZ = spread;
  refresh();
 }

 /**
  * Nothing is released here; init recreates textures and labels for a new context.
  */
 public void dispose(GLAutoDrawable drawable){}
}
