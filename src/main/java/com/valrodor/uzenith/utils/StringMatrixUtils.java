package com.valrodor.uzenith.utils;

import java.lang.reflect.Array;

public final class StringMatrixUtils {
	/***
	 * Convert 1-D array to 2-D array
	 * 
	 * @param objs
	 * @param rowSize
	 * @param colSize
	 * @return
	 */
	public static String[][] toMatrix(String[] objs, int rowSize, int colSize) {
		// objs must hold at least rowSize * colSize elements, or arraycopy throws. With rowSize 2
		// and colSize 3, row 1 takes objs[3..5].
		int[] dims = { rowSize, colSize };
		String[][] ret = (String[][]) Array.newInstance(String.class, dims);
		for (int i = 0; i < rowSize; i++) {
			ret[i] = new String[colSize];
			System.arraycopy(objs, i * colSize, ret[i], 0, colSize);
		}
		return ret;
	}
}
