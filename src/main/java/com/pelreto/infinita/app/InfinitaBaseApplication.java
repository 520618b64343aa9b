/*
 * Creates the shared analytics manager when the process starts, and on low memory requests garbage
 * collection and clears the bitmap callback cache.
 */
package com.pelreto.infinita.app;

import android.app.Application;

import com.talmetec.AnalyticsManager;
import com.androidquery.callback.BitmapAjaxCallback;

public class InfinitaBaseApplication extends Application {
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
		BitmapAjaxCallback.clearCache();
	}

	@Override
	public void onCreate() {
		super.onCreate();

        AnalyticsManager.shared = new AnalyticsManager(this);
	}
}
