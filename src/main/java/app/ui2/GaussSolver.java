/*
 * Solves a linear system by Gaussian elimination with complete pivoting, followed by back
 * substitution. The caller passes an augmented N by N+1 matrix whose last column is the right-hand
 * side, and that matrix is changed in place. Column swaps are recorded in s so the result can be
 * returned in the original variable order. Null is returned when no pivot reaches eps.
 */
package app.ui2;

public class GaussSolver {
	private static double A1=0.0;
	private static double A2=0.0;
	public static double[] solve(double[][] a2, int N){
	    double maxx;
	    int    i, j, k;
	    double x[]; //Loesungsvektor des Gleichungssystems
	    double eps=1E-17; //Konstante Fehlergrenze
	    double y[]; //lokaler Loesungsvektor
	    int s[]=new int[N];
	    //Variablenreihenfolge zunaechst unveraendert
	    for(i=0; i<N; i++){
	        s[i]=i;
	    }
	    int p, q;
	    int nicht_eindeutig_loesbar;

	    //Matrix-Element der Hauptdiagonale auf groesstmoeglichen Wert synchronisieren
	    k=0;
	    // The body runs at least once, so N=1 still reaches the check on a2[0][0]. For N>=2 it
	    // eliminates below columns 0 to N-2 and leaves the last diagonal element to the check
	    // after the loop.
	    do {
	        maxx = Math.abs(a2[k][k]);
	        p=k;
	        q=k;
	        for (i=k; i<N; i++){
	            for (j=k; j<N; j++){
	                if( Math.abs(a2[i][j])>maxx ){
	                    maxx=Math.abs(a2[i][j]);
	                    p = i;
	                    q = j;
	                }
	            }
	        }
	        //Ergibt sich ein Null-Block in der Hauptmatrix?
	        nicht_eindeutig_loesbar=(maxx<eps) ? 1 : 0;
	        if( nicht_eindeutig_loesbar!=0 ){
	            break;
	        }
	        //Zeilen/Spalten tauschen (nur, falls verschiedene Indexpaare)
	        if (p!=k || q!=k) {
	            if (p != k) {
	                // The row swap runs up to column N, so the right-hand side moves together with
	                // its equation.
	                for (j = k; j <= N; j++) {
	                    maxx = a2[k][j];
	                    a2[k][j] = a2[p][j];
	                    a2[p][j] = maxx;
	                }
	            }
	            // A column swap renames unknowns: s[k] now holds the original index of the unknown
	            // in column k.
	            if (q != k) {
	                int temp;
	                temp = s[k];
	                s[k] = s[q];
	                s[q] = temp;

	                for (i = 0; i < N; i++) {
	                    maxx = a2[i][k];
	                    a2[i][k] = a2[i][q];
	                    a2[i][q] = maxx;
	                }
	            }
	        }
	        for (i=k+1; i<N; i++){
	            maxx = - ( a2[i][k] / a2[k][k] );
	            a2[i][k] = 0;
	            for (j=k+1; j<=N; j++){
	                a2[i][j] = a2[i][j] + maxx * a2[k][j];
	            }
	        }
	        k++;
	    } while (k<N-1);
	    if( nicht_eindeutig_loesbar!=0 || Math.abs(a2[N-1][N-1])<eps ){
	        System.out.println("gauss: Gleichungssystem nicht loesbar\n");
	        return null;
	    }
	    y=new double[N];
	    y[N-1]= (a2[N-1][N]/a2[N-1][N-1]);
	    i = N-2;
	    while (i>=0) {
	        for (j=N-1; j>i; j--) {
	            a2[i][N]=a2[i][N]-y[j]*a2[i][j];
	        }
	        y[i] = a2[i][N] / a2[i][i];
	        i = i-1;
	    }
	    //Loesungsvektor des Gleichungssystems mit der originalen Variablenreihenfolge fuellen
	    x=new double[N];
	    for(i=0; i<N; i++){
	        x[i]=y[i];
	    }
	    double[] x2=new double[N]; 
	    for(i=0; i<N; i++){
	        // Example for N=2: if columns 0 and 1 were swapped, s={1,0}, so y[0] is stored in
	        // x2[1] and y[1] in x2[0].
	        x2[s[i]]=x[i];
	    }
	    x=x2;
	    return x;
	}
}
