/*
 * Holds the view settings of one animation keyframe: scales, pans, camera angles, stereo and
 * display flags, and a list of layers. interpolate builds the frames between this keyframe and
 * another: it derives a step count from the largest weighted difference of selected fields, then
 * makes each frame by copying the previous one and adding fixed per-step increments. copy starts
 * every duplicate with an empty item list, so callers refill it with addItems. Angles are stored
 * raw, and the plain getters wrap them into 0..360.
 */
package app.render;

import static java.lang.Math.abs;

import profile.Layer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class Keyframe{ 
	public boolean anaglyph=false;
	public boolean splitHorizontal=false;
	public boolean splitVertical=false;
	public boolean exploded=false;
	public float[] rgba;
	public Color backgroundColor;
    public BufferedImage texture,overlay;
	public int textureId=-1, overlayId=-1;
    public boolean showBackground; 
	public double scaleX, scaleY, scaleZ;
	public double panX, panY, panZ;
	private double startValue;
	public double shiftX;
	public double shiftY,shiftZ,exaggeration,viewAngle;
	public boolean quadView;
	public double quadElevationStep,quadAzimuthStep;
	public boolean showFrame,northArrowOnTop,showNorthArrow;
	public Vector items;
	public boolean quadBufferStereo;
	public boolean stereo;
	public double depthOffset,weight,fogStrength,pointSize;
	/**
	 * Stored unwrapped, and interpolate steps these raw values, so going from 350 to 10 azimuth
	 * passes through 180 over 340 degrees rather than 20.
	 */
	private double azimuth,elevation,roll;
	public double spreadX,spreadY,spreadZ;
	public boolean ready;
	public Keyframe(){
		rgba=new float[]{0.0f,0f,0.19245f,1.0f};
		backgroundColor=Color.BLACK;
		texture=null;
		overlay=null;
		showBackground=false;
		scaleX=1.0;
		scaleY=1.0;
		scaleZ=1.0;
		panX=0.0;
		panY=0.0;
		panZ=0.0;
		startValue=-10.0;
		shiftX=0.5;
		shiftY=0.0;
		shiftZ=0.5;
		exaggeration=1.0;
		viewAngle=25.0;
		quadView=false;
		quadElevationStep=45.0;
		quadAzimuthStep=0.0;
		showFrame=true;
		northArrowOnTop=false;
		showNorthArrow=true;
		items=new Vector();
		quadBufferStereo=false;
		stereo=false;
		depthOffset=0.0;
		weight=0.5;
		fogStrength=1.0;
		pointSize=0.0;
		azimuth=-60.0;
		elevation=20.0;
		roll=0.0;
		spreadX=50.0;
		spreadY=50.0;
		spreadZ=50.0;
		ready=true;
	}
	/**
	 * Returns this keyframe followed by one frame per step toward a. For example, if only depthOffset
	 * differs, by 1, then maxD is 10; with resolution 2 there are 20 steps and 21 frames. A
	 * resolution of 0 or less yields just the first frame.
	 */
	Vector interpolate(Keyframe a,int resolution){

		Vector v=new Vector();

		double aT=0,bT=0,aPanO=0,bPanO=0,aHead=0,bHead=0,aAzim=0,bAzim=0,aElev=0,bElev=0,aPosX,bPosX,aPosY,bPosY,aPosZ,bPosZ,aSpeed,aMass,bSpeed,bMass,aPhase=0,aSpin=0,bPhase=0,bSpin=0;

		aPosX=spreadX;aPosY=spreadY;aPosZ=spreadZ;bPosX=a.spreadX;bPosY=a.spreadY;bPosZ=a.spreadZ;
		
		// spread values count only for an exploded keyframe; a non-exploded one interpolates from
		// or to zero.
		if( !exploded) {aPosX=0;aPosY=0;aPosZ=0;}
		if( !a.exploded) {bPosX=0;bPosY=0;bPosZ=0;}
		aT=quadElevationStep;
		aPanO=quadAzimuthStep;
		aHead=depthOffset;
		aAzim=azimuth;
		aElev=elevation;
		aPhase=panZ;
		aSpin=panX;
		
		bT=a.quadElevationStep;
		bPanO=a.quadAzimuthStep;
		bHead=a.depthOffset;
		bAzim=a.azimuth;
		bElev=a.elevation;
		bPhase=a.panZ;
		bSpin=a.panX;
		
		aSpeed=exaggeration; 
		aMass=viewAngle;
		bSpeed=a.exaggeration; 
		bMass=a.viewAngle; 
		
		// the largest weighted difference decides how many steps are generated
		double maxD=abs(aHead-bHead)*(double)10;
		double delta=0;
		delta=abs(aT-bT); if(delta>maxD) maxD=delta;
		delta=abs(aPanO-bPanO); if(delta>maxD) maxD=delta;
		delta=abs(aAzim-bAzim); if(delta>maxD) maxD=delta;
		delta=abs(aElev-bElev); if(delta>maxD) maxD=delta;
		delta=abs(aPosX-bPosX); if(delta>maxD) maxD=delta;
		delta=abs(aPosY-bPosY); if(delta>maxD) maxD=delta;
		delta=abs(aPosZ-bPosZ); if(delta>maxD) maxD=delta;
		delta=abs(aSpeed-bSpeed)*(double)2.0; if(delta>maxD) maxD=delta;
		delta=abs(aMass-bMass)*(double)3.0; if(delta>maxD) maxD=delta;
		delta=abs(aPhase-bPhase)*(double)20.0; if(delta>maxD) maxD=delta;
		delta=abs(aSpin-bSpin)*(double)20.0; if(delta>maxD) maxD=delta;
		// If nothing differs, 15 is used, so the result is still a run of identical frames rather
		// than a division by zero.
		if(maxD==0) maxD=15;
		
		// delta1 is the step count, and each increment is a difference divided by it. For example,
		// maxD 10 and resolution 2 give 20 steps, and an azimuth change of 40 then adds 2 per
		// step. panY is interpolated too but does not affect maxD.
		double delta1=(double)(maxD*resolution);
		double dDelta=0;
		double dTint=0;
		double dAzim=(double)((double)(bAzim-aAzim)/(double)delta1);
		double dElev=(double)((double)(bElev-aElev)/(double)delta1);
		double dT=(double)((double)(bT-aT)/(double)delta1);
		double dPanO=(double)((double)(bPanO-aPanO)/(double)delta1);
		double dHead=(double)((double)(bHead-aHead)/(double)delta1);
		double dPosX=(double)((double)(bPosX-aPosX)/(double)delta1);
		double dPosY=(double)((double)(bPosY-aPosY)/(double)delta1);
		double dPosZ=(double)((double)(bPosZ-aPosZ)/(double)delta1);
		double dSpeed=(double)((double)(bSpeed-aSpeed)/(double)delta1);
		double dMass=(double)((double)(bMass-aMass)/(double)delta1);
		double dPhase=(double)((double)(bPhase-aPhase)/(double)delta1);
		double dSpin=(double)((double)(bSpin-aSpin)/(double)delta1);
		double dDrift=(double)((double)(a.panY-panY)/(double)delta1);
		Keyframe b1=(Keyframe)this.copy();
		b1.addItems(items,false);
		v.add(b1);
		b1=(Keyframe)v.get(0);
		// The first frame takes the zeroed or real spread of this keyframe and counts as exploded
		// only if some spread is nonzero.
		b1.spreadX=aPosX;
		b1.spreadY=aPosY;
		b1.spreadZ=aPosZ;
		b1.exploded=true;
		if(b1.spreadX==0 && b1.spreadY==0 && b1.spreadZ==0) b1.exploded=false;
		for(int i=0;i<delta1;i++){
			// Each frame copies the previous one, so the increments accumulate. Items are re-added
			// because copy leaves the list empty, and the layer objects are shared, not
			// duplicated.
			Keyframe b2=b1.copy();
			b2.addItems(b1.items,false);
			b2.quadElevationStep+= dT;
			b2.quadAzimuthStep+= dPanO;
			b2.depthOffset+= dHead;
			b2.azimuth+= dAzim;
			b2.elevation+= dElev;
			b2.viewAngle+= dMass;
			b2.spreadX+= dPosX;
			b2.spreadY+= dPosY;
			b2.spreadZ+= dPosZ;
			b2.exaggeration+= dSpeed;
			b2.panZ += dPhase;
			b2.panX += dSpin;
			b2.panY += dDrift;
			b2.exploded=true;
			if(b2.spreadX==0 && b2.spreadY==0 && b2.spreadZ==0) b2.exploded=false;
			v.add(b2);
			b1=b2;
		}
		return v;
	}
	
	public void setAzimuth(double azim) {
		azimuth=azim;
	}
	public void setElevation(double elev) {
		elevation=elev;
	}
	public void setRoll(double rol) {
		roll= rol;
	}
	// azimuth wrapped into the 0..360 range
	public double getAzimuth() {
		double docazim=azimuth;
		if(docazim>360){
			int div=(int)(docazim/(double)360);
			docazim=docazim-(div*360);
		}
		else if(docazim<0){
			while(docazim<0){
				docazim+=(double)360;
			}
		}
		return docazim;
	}
	public double getAzimuthRaw() {
		return azimuth;
	}
	// elevation wrapped into the 0..360 range
	public double getElevation() {
		double docelev=elevation;
		if(docelev>360){
			int div=(int)(docelev/(double)360);
			docelev=docelev-(div*360);
		}
		else if(docelev<0){
			while(docelev<0){
				docelev+=(double)360;
			}
		}
		return docelev;
	}
	public double getElevationRaw() {
		return elevation;
	}
	public double getRoll() {
		return roll;
	}
	/**
	 * Appends to the current list without clearing it. Every element must be a Layer, and with vis
	 * true only visible layers are added.
	 */
	public void addItems(Vector a,boolean vis) {
		for(int i=0;i<a.size();i++){
			Layer tb=(Layer)a.get(i);
			if(vis){
				if(tb.isVisible()) items.add(a.get(i));
			}
			else items.add(a.get(i));
		}
	}
	/**
	 * The new keyframe keeps the empty item list made by its constructor.
	 */
	public Keyframe copy(){
		Keyframe b=new Keyframe();
		b.anaglyph=anaglyph;
		b.splitVertical=splitVertical;
		// rgba, backgroundColor and the images are shared with this keyframe, not duplicated.
		// northArrowOnTop and ready are not copied and keep their constructor values.
		b.splitHorizontal=splitHorizontal;b.exploded=exploded;b.rgba=rgba;b.backgroundColor=backgroundColor;b.texture=texture;b.overlay=overlay;b.textureId=textureId;b.overlayId=overlayId;b.showBackground=showBackground; b.panX=panX;b.panZ=panZ;b.panY=panY; b.startValue=startValue;
		b.shiftX=shiftX;
		b.shiftY=shiftY;b.shiftZ=shiftZ;b.exaggeration=exaggeration;b.viewAngle=viewAngle; b.quadView=quadView;b.quadElevationStep=quadElevationStep;b.quadAzimuthStep=quadAzimuthStep;b.showFrame=showFrame;b.showNorthArrow=showNorthArrow;
		b.quadBufferStereo=quadBufferStereo; b.stereo=stereo;b.depthOffset=depthOffset;b.weight=weight;b.fogStrength=fogStrength;b.pointSize=pointSize;
		b.azimuth=azimuth;b.elevation=elevation;b.roll=roll;b.spreadX=spreadX;b.spreadY=spreadY;b.spreadZ=spreadZ;
		return b;
	}
	@Override
	public Object clone(){
		return this.copy();
	}
}
