package com.pelreto.infinita.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;

import androidx.media.MediaBrowserServiceCompat;

import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.services.DPSRadioPlayerService;
import com.pelreto.infinita.app.services.DPSRadioPlayerServiceKt;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * Plays the host's part under Robolectric: creates the manifest's content provider, stands in for
 * the system's media session service, binds DPSRadioPlayerService for the media browser, as
 * the system would, starts HomeActivity from the launcher intent, and idles the main looper while
 * the stand-in servers of stubs/ answer.
 */
public final class AppHost {
    public static ServiceController<DPSRadioPlayerService> radioService;
    public static ActivityController<HomeActivity> home;

    private AppHost() {
    }

    public static HomeActivity launch() {
        home = null;
        Application app = RuntimeEnvironment.getApplication();
        // A new process: the app's static state starts empty, as Robolectric keeps it between tests.
        DPSRadioPlayerServiceKt.setAPP_CONFIG(null);
        DPSRadioPlayerServiceKt.setSELECTED_SIGNAL(null);
        // Android creates the manifest's content providers for the app: Picasso's gets its context there.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app, DPSRadioPlayerService.class));
        installMediaSessionService(app);
        radioService = Robolectric.buildService(DPSRadioPlayerService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), radioService.get().onBind(bind));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        return home.get();
    }

    /**
     * Closes what launch started, as leaving the app would: the activity, then the service. Once
     * closed, a second call does nothing.
     */
    public static void close() {
        if (home.get().isDestroyed()) {
            return;
        }
        home.pause().stop().destroy();
        radioService.destroy();
    }

    /**
     * The system's media session service, which Robolectric leaves out: the transport controls and
     * commands of a session's controllers reach that session's callbacks.
     */
    private static void installMediaSessionService(Application app) {
        ReflectionHelpers.setField(app.getSystemService(MediaSessionManager.class), "mService",
                proxy(ISessionManager.class, (method, args) -> method.getName().equals("createSession")
                        ? session((String) args[0], (ISessionCallback) args[1]) : null));
    }

    private static ISession session(String packageName, ISessionCallback callback) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            switch (method.getName()) {
                case "play":
                    callback.onPlay(packageName, pid, uid);
                    break;
                case "pause":
                    callback.onPause(packageName, pid, uid);
                    break;
                case "stop":
                    callback.onStop(packageName, pid, uid);
                    break;
                case "sendCommand":
                    callback.onCommand(packageName, pid, uid, (String) args[1], (Bundle) args[2], (ResultReceiver) args[3]);
                    break;
                case "getPackageName":
                    return packageName;
                default:
                    break;
            }
            return null;
        });
        return proxy(ISession.class, (method, args) -> method.getName().equals("getController") ? controller : null);
    }

    private interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /**
     * An AIDL interface whose methods answer through answer, or with their type's default value.
     */
    private static <T> T proxy(Class<T> type, Answer answer) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0] : method.invoke(binder, args);
            }
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            Object result = answer.answer(method, args);
            Class<?> returns = method.getReturnType();
            return result != null || !returns.isPrimitive() || returns == void.class
                    ? result : Array.get(Array.newInstance(returns, 1), 0);
        }));
    }

    /**
     * Runs the main looper, the clock and the screen until the condition holds; fails after 20 seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The clock moves and the screen draws as on a device, so scheduled work and the
            // views' animations (the drawer's slide) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (home != null && !home.get().isDestroyed()) {
                home.get().getWindow().getDecorView().draw(new Canvas());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
