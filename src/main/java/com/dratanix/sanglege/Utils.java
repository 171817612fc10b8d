/*
 * The only state is the static typeface: the first TextView reached loads it, and every later call
 * in the process reuses it, on any screen.
 */
package com.dratanix.sanglege;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Helpers shared by the screens: the Miso font, the splash fade, full screen and icon names.
 */
public class Utils {
	private static Typeface miso;

	public static void setMisoFont(Activity activity) {
		// The content frame holds the layout set by setContentView, so the walk covers the whole
		// screen.
		setMisoFont(activity.findViewById(android.R.id.content));
	}

	/**
	 * Puts the Miso font from the assets, read once, on the view, or on every TextView below it.
	 */
	public static void setMisoFont(View view) {
		// Buttons extend TextView, so they get the font too.
		if (view instanceof TextView) {
			if (miso == null) miso = Typeface.createFromAsset(view.getContext().getAssets(), "Miso.ttf");
			((TextView) view).setTypeface(miso);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setMisoFont(group.getChildAt(i));
			}
		}
	}

	/**
	 * Plays the fade-out animation; the parent keeps drawing the view until the fade ends, then it
	 * is hidden.
	 */
	public static void fadeOutAndHide(View view, Activity activity) {
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeout));
		view.setVisibility(View.GONE);
	}

	public static void hideNavigation(Activity activity) {
		// These flags replace any set earlier on the decor view.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Turns a drawable name from the catalogue into its R.drawable id, 0 for an unknown name.
	 */
	public static int convertPackageIcon(String name) {
		try {
			// R fields are static, hence getInt(null); a name with no field, or a null name,
			// throws and ends in the catch.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
