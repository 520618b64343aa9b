/*
 * Static helpers for screen metrics, dp and pixel conversion, fragment transactions, network
 * checks and mapping a SongNow to a MediaItem. Apart from the public static fields, nothing here
 * keeps state between calls. Each fragment helper follows the same sequence: attach the arguments
 * if any are given, add or replace under the tag, optionally push onto the back stack, then
 * commit.
 */
package com.pelreto.infinita.app.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelreto.infinita.app.media.MediaItem;
import com.pelreto.infinita.app.models.SongNow;

public class SystemUtils {
	public static boolean IS_DEBUG = true;
	public static final String html = "<html>\n\t<body>\n\t\t \n\n\t\t<div id =\"wrapper\">\n\t\t\t<iframe  id=\"frame\" frameborder=\"0\" style=\"position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;\" src=\"http://media.example/v2/live/tv\">\n\t  \t\t\t<p>Your browser does not support iframes.</p>\n\t\t\t</iframe>\n\t\t</div>\n\t\t</body>\n\n\t\t<style type=\"text/css\">\n\n\t\t \thtml {\n\n\t\t\t}\n\n\t  \t\tbody {\n\n\t    \t\tcolor: purple;\n\t    \t\tbackground-color: #ececec \n\t    \t}\n\t    \t#wrapper{\n\t    \t\twidth: 100%;\n\t    \t\theight: 100%;\n \t\t\t\tmargin: 0 auto;\n\t    \t}\n\n\t    \t#frame{\n\t    \t\twidth: 100%;\n\t    \t\theight: 100%;\n\t    \t}\n\t  \t</style>\n</html>";
	public static String URL_WEBCAM = "http://stream.example/tv/tvlive/tv.smil/playlist.m3u8";


	public static int[] getScreenSize(Context mContext){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int coordenadas[] ;
		Point size = new Point();
		// getSize fills the point with the display's width and height in pixels, which are
		// returned as [width, height].
		display.getSize(size);
		coordenadas = new int[]{size.x, size.y};
		Log.e("Coordenadas 1", "" + coordenadas[0]);
		Log.e("Coordenadas 2", "" + coordenadas[1]);
		return coordenadas;
	}

	public static boolean isTablet(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp, which is
		// below the cut-off, while 1600 px at 2.0 gives 800 dp, which is at or above 600 and
		// counts as a tablet.
		float widthDp = metrics.widthPixels / metrics.density;
		return widthDp >= 600.0F;
	}

	public static void replaceFragment(FragmentActivity ac, int container, String tag, boolean goBack, Bundle arguments, Fragment fragment) {
		FragmentManager manager = ac.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		try {

			if (arguments != null)
				fragment.setArguments(arguments);
			// If the tag is already registered, replace clears the container before adding the new
			// fragment; otherwise the fragment is simply added on top of whatever the container
			// holds.
			if (manager.findFragmentByTag(tag) != null) {
				Log.e("SystemUtils", tag + " fragment is already there");
				ft.replace(container, fragment, tag);
			} else {
				Log.e("SystemUtils", tag + " new fragment");
				ft.add(container, fragment, tag);
			}

			if (goBack)
				ft.addToBackStack(null);
			// commitAllowingStateLoss avoids the IllegalStateException that commit throws once the
			// activity has saved its state, at the cost of the change being lost if that state is
			// restored.
			ft.commitAllowingStateLoss();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error en replace", "--> " + e.getMessage());
		}
	}

	public static void replaceFragment(FragmentManager manager, int container, String tag, boolean goBack, Bundle arguments, Fragment fragment) {
		FragmentTransaction ft = manager.beginTransaction();

		if (arguments != null)
			fragment.setArguments(arguments);
		// This overload is the reverse of the activity one: a fragment already under the tag is
		// removed and the new one added, while a new tag replaces the container's contents.
		if (manager.findFragmentByTag(tag) != null) {
			Log.e("SystemUtils", tag + " fragment is already there");

			ft.remove(manager.findFragmentByTag(tag));
			ft.add(container, fragment, tag);
		} else {
			Log.e("SystemUtils", tag + " new fragment");
			ft.replace(container, fragment, tag);
		}

		if (goBack)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}


	public static void addFragment(FragmentActivity ac, int container, String tag, boolean goBack, Bundle arguments, Fragment fragment) {
		FragmentTransaction ft = ac.getSupportFragmentManager().beginTransaction();

		if (arguments != null)
			fragment.setArguments(arguments);

		Log.e("SystemUtils", tag + " new fragment");
		ft.add(container, fragment, tag);

		if (goBack)
			ft.addToBackStack(null);
		// A plain commit throws IllegalStateException if it is called after the activity has saved
		// its state.
		ft.commit();
	}

	public static void addFragment(FragmentManager manager, int container, String tag, boolean goBack, Bundle arguments, Fragment fragment) {
		FragmentTransaction ft = manager.beginTransaction();

		if (arguments != null)
			fragment.setArguments(arguments);

		ft.add(container, fragment, tag);

		if (goBack)
			ft.addToBackStack(null);
		ft.commit();
	}


	public static boolean isNetworkAvailable(Context context) {
		try {
			if (context != null) {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
				// A null context, no active network or any exception all give false.
				return activeNetworkInfo != null && activeNetworkInfo.isConnected();

			}else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	public static int dpToPx(Context ctx, int dp){
		// applyDimension multiplies by density and the cast truncates, so 3 dp at density 1.5
		// gives 4 rather than 4.5.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,  ctx.getResources().getDisplayMetrics());
	}

	public static int pxToDp(Context ctx, int pixels){
		// The integer cast truncates, so 45 px at density 2.0 gives 22 rather than 22.5.
		return (int)(pixels / ctx.getResources().getDisplayMetrics().density);
	}

	public static MediaItem convertModel(SongNow songNow){
		MediaItem item ;

		try {

			item = new MediaItem();
			// The path falls back to the album value when getSth is null, and the artist is stored
			// as the MediaItem's album.
			item.setPath(songNow.getSth() != null? songNow.getSth() : songNow.getAlbum());
			item.setAlbum(songNow.getArtist());
			item.setTitle(songNow.getSong());
			return item;

		} catch (Exception e) {
			// A null songNow throws inside the try, so the method returns null instead of
			// throwing.
			e.printStackTrace();
			return null;
		}
	}
}
