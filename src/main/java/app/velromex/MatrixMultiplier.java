package app.velromex;

/**
 * Multiplies Matrix with Vector.
 */
public class MatrixMultiplier {

	private static double product=0;
	private static double sum=0;

	public MatrixMultiplier() {
	}

	/* void multiply(double[][] a, double[] b, double[] solution)
    Multiplies the matrix a with the vector b and saves the solution in vector solution

    Parameters:
        a           Matrix
        b           Vector to multiply with
        solution   	the vector solution
	*/
	public void multiply(double[][] a, double[] b, double[] solution) {

		// Only b.length rows and columns of a are read, and solution receives b.length values.
		for (int i=0;i< b.length;i++) {
			sum=0;

			for (int j=0;j<b.length;j++) {
				product=a[i][j]*b[j];
				sum=sum+product;
			}
			solution[i]=sum;

		}


	}

}
