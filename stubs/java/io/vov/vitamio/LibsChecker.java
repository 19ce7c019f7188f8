// Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: the player hands on to Android's own, so there are no native libraries to check.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
