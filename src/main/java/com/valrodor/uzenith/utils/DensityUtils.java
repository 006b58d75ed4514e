/*
 * Converts density-independent pixels to physical pixels using the application-wide context's
 * screen density; both methods compute the same thing.
 */
package com.valrodor.uzenith.utils;

import com.valrodor.uzenith.UZenithApplication;

public class DensityUtils {

	public static int dpToPx(float dp) {
		final float scale = UZenithApplication.sGlobalContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dp * scale + 0.5f);
	}
	
	public static int dipToPx(float dipValue) { 
		final float scale = UZenithApplication.sGlobalContext.getResources().getDisplayMetrics().density; 
		return (int)(dipValue * scale + 0.5f);
	}
}
