package app.render;

import static java.lang.Math.abs;

import profile.Layer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class Keyframe{ 
	public boolean selected=false;
	public boolean locked=false;
	public boolean dirty=false;
	public boolean active=false;
	public float[] rgba;
	public Color tint;
    public BufferedImage texture,overlay;
	public int textureId=-1, overlayId=-1;
    public boolean visible; 
	public double scaleX, scaleY, scaleZ;
	public double spin, drift, phase;
	private double startValue;
	public double opacity;
	public double bias,damping,speed,mass;
	public boolean keyed;
	public double tilt,pan;
	public boolean enabled,paused,loop;
	public Vector items;
	public boolean reversed;
	public boolean pinned;
	public double heading,weight,gain,lag;
	private double azimuth,elevation,roll;
	public double posX,posY,posZ;
	public boolean ready;
	public Keyframe(){
		rgba=new float[]{0.0f,0f,0.19245f,1.0f};
		tint=Color.BLACK;
		texture=null;
		overlay=null;
		visible=false;
		scaleX=1.0;
		scaleY=1.0;
		scaleZ=1.0;
		spin=0.0;
		drift=0.0;
		phase=0.0;
		startValue=-10.0;
		opacity=0.5;
		bias=0.0;
		damping=0.5;
		speed=1.0;
		mass=25.0;
		keyed=false;
		tilt=45.0;
		pan=0.0;
		enabled=true;
		paused=false;
		loop=true;
		items=new Vector();
		reversed=false;
		pinned=false;
		heading=0.0;
		weight=0.5;
		gain=1.0;
		lag=0.0;
		azimuth=-60.0;
		elevation=20.0;
		roll=0.0;
		posX=50.0;
		posY=50.0;
		posZ=50.0;
		ready=true;
	}
	/**
	 * Returns this keyframe followed by one frame per step toward a. For example, if only heading
	 * differs, by 1, then maxD is 10; with resolution 2 there are 20 steps and 21 frames. A
	 * resolution of 0 or less yields just the first frame.
	 */
	Vector interpolate(Keyframe a,int resolution){

		Vector v=new Vector();

		double aT=0,bT=0,aPanO=0,bPanO=0,aHead=0,bHead=0,aAzim=0,bAzim=0,aElev=0,bElev=0,aPosX,bPosX,aPosY,bPosY,aPosZ,bPosZ,aSpeed,aMass,bSpeed,bMass,aPhase=0,aSpin=0,bPhase=0,bSpin=0;

		aPosX=posX;aPosY=posY;aPosZ=posZ;bPosX=a.posX;bPosY=a.posY;bPosZ=a.posZ;
		
		// An inactive keyframe is treated as sitting at the origin.
		if( !active) {aPosX=0;aPosY=0;aPosZ=0;}
		if( !a.active) {bPosX=0;bPosY=0;bPosZ=0;}
		aT=tilt;
		aPanO=pan;
		aHead=heading;
		aAzim=azimuth;
		aElev=elevation;
		aPhase=phase;
		aSpin=spin;
		
		bT=a.tilt;
		bPanO=a.pan;
		bHead=a.heading;
		bAzim=a.azimuth;
		bElev=a.elevation;
		bPhase=a.phase;
		bSpin=a.spin;
		
		aSpeed=speed; 
		aMass=mass;
		bSpeed=a.speed; 
		bMass=a.mass; 
		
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
		// With identical keyframes, 15 steps per resolution unit are still generated, with zero
		// increments.
		if(maxD==0) maxD=15;
		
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
		double dDrift=(double)((double)(a.drift-drift)/(double)delta1);
		// copy gives a new empty items list, so the same Layer objects are added to it.
		Keyframe b1=(Keyframe)this.copy();
		b1.addItems(items,false);
		v.add(b1);
		b1=(Keyframe)v.get(0);
		b1.posX=aPosX;
		b1.posY=aPosY;
		b1.posZ=aPosZ;
		b1.active=true;
		// Active is derived from position: exactly at the origin means inactive.
		if(b1.posX==0 && b1.posY==0 && b1.posZ==0) b1.active=false;
		for(int i=0;i<delta1;i++){
			Keyframe b2=b1.copy();
			b2.addItems(b1.items,false);
			b2.tilt+= dT;
			b2.pan+= dPanO;
			b2.heading+= dHead;
			b2.azimuth+= dAzim;
			b2.elevation+= dElev;
			b2.mass+= dMass;
			b2.posX+= dPosX;
			b2.posY+= dPosY;
			b2.posZ+= dPosZ;
			b2.speed+= dSpeed;
			b2.phase += dPhase;
			b2.spin += dSpin;
			b2.drift += dDrift;
			b2.active=true;
			// The increments are summed, so any rounding carries forward to later frames.
			if(b2.posX==0 && b2.posY==0 && b2.posZ==0) b2.active=false;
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
		// For example, 725 gives 5 and -60 gives 300. A value of exactly 360 is returned
		// unchanged.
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
		// Same wrapping as azimuth: -30 gives 330.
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
	 * Every element of a must be a Layer. When vis is true, only visible layers are added.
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
	public Keyframe copy(){
		Keyframe b=new Keyframe();
		b.selected=selected;
		b.dirty=dirty;
		// rgba, tint and the images are shared with this keyframe, not duplicated. paused and
		// ready are not copied and keep their constructor values.
		b.locked=locked;b.active=active;b.rgba=rgba;b.tint=tint;b.texture=texture;b.overlay=overlay;b.textureId=textureId;b.overlayId=overlayId;b.visible=visible; b.spin=spin;b.phase=phase;b.drift=drift; b.startValue=startValue;
		b.opacity=opacity;
		b.bias=bias;b.damping=damping;b.speed=speed;b.mass=mass; b.keyed=keyed;b.tilt=tilt;b.pan=pan;b.enabled=enabled;b.loop=loop;
		b.reversed=reversed; b.pinned=pinned;b.heading=heading;b.weight=weight;b.gain=gain;b.lag=lag;
		b.azimuth=azimuth;b.elevation=elevation;b.roll=roll;b.posX=posX;b.posY=posY;b.posZ=posZ;
		return b;
	}
	@Override
	public Object clone(){
		return this.copy();
	}
}
