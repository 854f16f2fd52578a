/*
 * Holds a value range from startValue to endValue, tied to a start and an end index, each with a
 * weight; ValueOrdering sorts these records.
 */
package app.ui2;

class ColorRecord {
    public double startWeight;
    private double endWeight;
    public int startIndex=0;
    private int endIndex=0;
    public double startValue,endValue;
    public ColorRecord(double startVal,double endVal,int startIx,int endIx,double startWt,double endWt){
	startValue=startVal;
	endValue=endVal;
	startIndex=startIx;
	endIndex=endIx;
	startWeight=startWt;
	endWeight=endWt;
    }
    /**
     * Prints as "start,end -> [ startIndex , startWeight] [endIndex , endWeight] ".
     */
    public String toString() {
	return Double.toString(startValue)+","+Double.toString(endValue)+" -> "+"[ "+Integer.toString(startIndex)+" , "+Double.toString(startWeight)+"] "+"["+Integer.toString(endIndex)+" , "+Double.toString(endWeight)+"] ";
    }
}
