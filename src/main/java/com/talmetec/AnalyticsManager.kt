/*
 * Sends analytics events to Firebase Analytics. A screen change is logged as an event named after
 * the screen, with no parameters.
 */
package com.talmetec

import android.content.Context
import android.os.Bundle

import com.pelreto.infinita.app.IAnalyticsManager
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager(val context: Context) : IAnalyticsManager {

    override fun log(event: String, params: Bundle?) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(event, params)
    }


    override fun setCurrent(screenName: String) {
        log(screenName, null)
    }

    companion object {
        /**
         * Must be assigned before the first read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var shared: AnalyticsManager
    }
}
