/*
 * Declares a broadcast receiver with four public action-name constants under the app's package
 * namespace, plus a helper that reports the receiver's class name at runtime.
 */
package com.pelreto.infinita.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcast extends BroadcastReceiver {
    public static final String NOTIFY_PLAY = "com.pelreto.infinita.app.play";
    public static final String NOTIFY_DELETE = "com.pelreto.infinita.app.delete";
    public static final String NOTIFY_HOME = "com.pelreto.infinita.app.home";
    public static final String NOTIFY_PAUSE = "com.pelreto.infinita.app.pause";

    public NotificationBroadcast() { }

      @Override
      public void onReceive(Context context, Intent intent) {
      }

      /**
       * Returns the fully qualified class name, e.g.
       * "com.pelreto.infinita.app.services.NotificationBroadcast".
       */
      public String ComponentName() {
           // getClass() gives the runtime type, so a subclass instance would report the subclass's
           // name rather than this one.
           return this.getClass().getName();
      }
}
