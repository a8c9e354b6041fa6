/*
 * Started service with no work of its own: it runs four cache-clearing helpers from Function when
 * the user removes the app's task or when the service is destroyed.
 */
package indev.initukang.user;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import indev.initukang.user.utils.Function;

import timber.log.Timber;

public class MyService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Timber.tag("MyService").e("onTaskRemoved");
        deleteCache();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        deleteCache();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.tag("MyService").e("onBind");
        // Returns null, so the service cannot be bound and is used only through startService.
        return null;
    }


    private void deleteCache() {

        Function.deleteCacheService(this);

        Function.deleteCacheServiceMore(this);

        Function.deleteCacheSyarat(this);

        Function.deleteCachePrivacy(this);

    }
}
