package app.velromex;

/**
 * This class applies a 2x2 Matrix to rotate points
 */
public class VectorRotation {

    public VectorRotation() {}

    /** performs a 2x2 rotation on a two "point" vector
     * Rotation is anticlockwise
     *
     *  @param xy 2 point vector with x first, y second
     *  @param angle rotation angle in degrees measured anticlockwise
     *  @return rotated 2 point vector
     */

    static public double[] rotate(double []xy, double angle) {
        double[][] rotMatrix = new double[2][2];
        double product, x, y, sum;

        x=0.0;
        y=0.0;

        // assemble matrix
        rotMatrix[0][0]=Math.cos(Math.toRadians(angle));
        // The matrix is [cos -sin; sin cos], so a positive angle turns anticlockwise: (1,0) by 90
        // degrees gives about (0,1).
        rotMatrix[0][1]=-1.0 * Math.sin(Math.toRadians(angle));
        rotMatrix[1][0]=Math.sin(Math.toRadians(angle));
        rotMatrix[1][1]=Math.cos(Math.toRadians(angle));

        // multiply and return

        double [] result = new double[2];

        // Only xy[0] and xy[1] are read, and the result goes into a new array, leaving xy
        // unchanged.
        for (int i=0;i<2;i++) {
            sum=0;

            for (int j=0;j<2;j++) {
                product=rotMatrix[i][j]*xy[j];
                sum=sum+product;
             }
             result[i]=sum;
        }

    return result;

    }
}
