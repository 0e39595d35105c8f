package com.t4l.math;

/**
 * Solves systems of linear equations.
 */
public class Equations {
	/**
	 * Solves the n equations held as rows of an augmented n by n+1 matrix, by Gauss-Jordan
	 * elimination with partial pivoting. The matrix is reduced in place, so afterwards row i holds
	 * a 1 in column i and the value of unknown i in its last column. For example {{2,0,4},{0,1,3}}
	 * becomes {{1,0,2},{0,1,3}}: x=2, y=3.
	 * @param throwIfSingular if true, a system with no single solution throws a RuntimeException;
	 * otherwise its free unknowns are left as NaN or infinite values.
	 */
	public static void solve(double[][] m, boolean throwIfSingular) {
		int n = m.length;
		for (int col = 0; col < n; col++) {
			// pick the row with the largest entry in this column
			int pivot = col;
			for (int row = col + 1; row < n; row++) {
				if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) pivot = row;
			}
			if (Math.abs(m[pivot][col]) < 1e-12 && throwIfSingular) {
				throw new RuntimeException("The system of equations has no single solution.");
			}
			double[] swap = m[col];
			m[col] = m[pivot];
			m[pivot] = swap;
			
			double p = m[col][col];
			for (int k = col; k < m[col].length; k++) m[col][k] /= p;
			for (int row = 0; row < n; row++) {
				if (row == col) continue;
				double f = m[row][col];
				if (f == 0) continue;
				for (int k = col; k < m[row].length; k++) m[row][k] -= f * m[col][k];
			}
		}
	}
}
