/*
 * Application class that keeps a static handle to itself so static code can get a Context. It
 * initialises Sentry error reporting and the SendBird client when the process starts, and starts
 * or stops the background Pusher service on request.
 */
package indev.initukang.user;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sendbird.android.SendBird;

import indev.initukang.user.utils.BackgroundServicePusher;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class IniTukang extends Application {

    /**
     * Set in the constructor and again in onCreate, so the static helpers below work once the
     * Application object exists.
     */
    private static IniTukang instance;

    public IniTukang() {
        instance = this;
    }

    public static IniTukang getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Both SDK keys are read from string resources.
        Sentry.init(getApplicationContext().getString(R.string.sentryDSN), new AndroidSentryClientFactory(getAppContext()));
        Sentry.getStoredClient().setEnvironment("production");
        SendBird.init(getApplicationContext().getString(R.string.appIdSendbird), this);
    }


    public static void startPusherService() {
        Context context = getAppContext();
        Intent intent = new Intent(context, BackgroundServicePusher.class);
        context.startService(intent);
    }

    public static void stopPusherService() {
        Context context = getAppContext();
        Intent intent = new Intent(context, BackgroundServicePusher.class);
        context.stopService(intent);
    }
}
