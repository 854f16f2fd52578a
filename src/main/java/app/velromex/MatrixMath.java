package app.velromex;

/**
 * Methods for Matrix Operations
 */
public class MatrixMath {

    private static double product=0;
    private static double sum=0;

    public MatrixMath() {
    }

    /* void multiply(double[][] A, double[] b, double[] x)
        Multiplies the matrix A with the vector b and saves the solution in vector x

    Parameters:
        A           Matrix
        b           Vector to multiply with
        x           solution vector
    */
    public static void multiply(double[][] A, double[] b, double[] x){
        // Only the first b.length rows and columns of A are read, so A must be at least that size
        // square and x must hold b.length entries.
        for (int i=0;i< b.length;i++) {
            sum=0;
            for (int j=0;j<b.length;j++) {
                product=A[i][j]*b[j];
                sum=sum+product;
            }
            x[i]=sum;
        }
    }


    /* int invert(double[][] A, double[][] A_inv, int l)
        Inverts the matrix A and saves it into the matrix A_inv

    Parameters:
        A           Matrix A to invert, in the form [l][2l];
                    the right half is used as working space
        A_inv       the inverted matrix A
        l           Size of the matrix

    Returns:
        1           if the inversion succeeded
        0           otherwise

    Uses:
        Gauss-Jordan algorithm with row pivoting
    */
    public static int invert(double[][] A, double[][] A_inv, int l) {
        int i=0, j=0, k=0, index=0;
        double factor=1.0, temp;
        boolean pivot=true, singular=true;
        double max, betrag;
        // A best pivot whose magnitude is below this threshold counts as zero, and the matrix is
        // treated as singular.
        double epsilon = 1.0e-17;

        //Initialize inverse matrix
        for (i=0;i<l;i++) {
              for (j=0;j<l;j++) {
                    // The right half of each row becomes the identity, so every row of A needs at
                    // least 2l columns; elimination turns this half into the inverse.
                    A[i][l+j] = 0.0;
                    if (i==j) A[i][j+l] = 1.0;
              }
        }

        //Gauss-Jordan procedure to update matrix [A, A_inv]
        k=0;
        do {

             max=Math.abs(A[k][k]);
             index=k;

             //Pivot search
             if (pivot) {
                 // Partial pivoting: picks the row at or below k with the largest |A[i][k]| to
                 // limit rounding growth.
                 for (i=k+1; i<l; i++) {
                       betrag=Math.abs(A[i][k]);
                       if (betrag > max) {
                             max=Math.abs(A[i][k]);
                             index=i;
                       }
                 }
             }

             //Check for singular matrix
             singular=max < epsilon;
             // Leaving with singular still true makes the check after the loop return 0 and leaves A_inv
             // unchanged.
             if (singular){
                 System.out.println("Could not find a solution for the Velromex Matrix.");
                 break;
             }

             //Achieve diagonal cell
             if (pivot && index!=k) { //Row swapping?
                 // Columns left of k are already zero in both rows, so the swap can start at k.
                 for (j=k; j<(2*l);j++) {
                       temp=A[k][j];
                       A[k][j]=A[index][j];
                       A[index][j]=temp;
                 }
             }

             //Normalize the pivot row and eliminate the column in the other rows
             factor=A[k][k]; //Pivot element
             // Dividing by the pivot makes A[k][k] exactly 1.
             for (j=k; j<(2*l);j++) A[k][j]/=factor;
             for (i=0;i<l;i++) {
                  if (i != k) {
                     factor=-A[i][k];
                       // Zeroes column k in every other row, above and below the pivot, so no back
                       // substitution is needed.
                       for (j=k; j<(2*l);j++) A[i][j]+=(factor*A[k][j]);
                  }
             }
        } while (++k < l);

        //Is matrix A singular?
        if (singular) {
           System.out.println("Inverse: Matrix ist singulaer\n");
           return(0);   //Inversing A is not possible
        }

        //Copy inverse to A_inv
        for (i=0; i<l; i++){
              for (j=0; j<l; j++) {
                    A_inv[i][j]=A[i][l+j];
              }
        }

        return (1);
    }
}
