package app.ui3;

/**
 * Immutable holder of three floats, set once in the constructor.
 */
final class FloatTriple {

    /**
     * Creates a new instance of FloatTriple
     */ 
    public FloatTriple(float x, float y, float z) {
	this.first = x;
	this.second = y;
	this.third = z;  
    }

    public final float first;

    public final float second;

    public final float third; 
}
