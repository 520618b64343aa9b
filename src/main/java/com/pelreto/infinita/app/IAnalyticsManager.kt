/*
 * Interface for logging analytics events and reporting the current screen.
 */
package com.pelreto.infinita.app

import android.os.Bundle

interface IAnalyticsManager {

    fun log(event: String, params: Bundle?)

    fun setCurrent(screenName: String)
}
