package com.galbevex.space.write.on.pictures;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Values shared by the whole program: the saved text frame and the ad units.
 */
public class Globle {
	/**
	 * The text frame that the check button renders, for the rest of the program to read.
	 */
	static Bitmap tmptextbitmap;
	// Placeholder ad units; they name no real account.
	static String bannerid = "banner-placeholder";
	static String interid = "interstitial-placeholder";

	/**
	 * Base64 text of the bitmap compressed as PNG, so that it can be kept in the preferences.
	 */
	static String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
}
