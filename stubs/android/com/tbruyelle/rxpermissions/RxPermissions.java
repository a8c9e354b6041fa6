// Stand-in for RxPermissions (com.tbruyelle.rxpermissions.RxPermissions), which no Maven repository
// here serves. Written from the app's only use (utils/Function.java):
//     new RxPermissions(activity).request(p1, p2, ...).subscribe(granted -> { ... })
// request() returns a PermissionObservable; subscribing really asks Android for the permissions
// that are not yet granted and hands the subscriber true only when every one of them is granted.
//
// How the answer reaches the subscriber:
//  * all already granted (or Android < 6.0): the subscriber is called at once, synchronously;
//  * an androidx ComponentActivity (AppCompatActivity etc.): a one-shot entry in the activity's
//    ActivityResultRegistry with the RequestMultiplePermissions contract. The registry asks through
//    ActivityCompat.requestPermissions and gets the answer from the activity's
//    onRequestPermissionsResult, so an activity (or a test) that delivers
//    onRequestPermissionsResult(requestCode, permissions, results) completes the subscription;
//  * any other Activity: a headless android.app.Fragment added to the activity asks and receives
//    the answer in its own onRequestPermissionsResult.
// The final answer is always re-read with ContextCompat.checkSelfPermission, so an empty or
// interrupted answer counts as "not granted".
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "com.tbruyelle.rxpermissions.standin";
    private static final AtomicInteger KEYS = new AtomicInteger();

    private final Activity activity;

    public RxPermissions(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("RxPermissions needs an Activity");
        }
        this.activity = activity;
    }

    /** Nothing is asked until the returned observable is subscribed to. */
    public PermissionObservable request(final String... permissions) {
        final String[] requested = permissions == null ? new String[0] : permissions.clone();
        return new PermissionObservable(new PermissionObservable.Source() {
            @Override
            public void start(PermissionObservable.Subscriber subscriber) {
                ask(requested, subscriber);
            }
        });
    }

    private void ask(final String[] permissions, final PermissionObservable.Subscriber subscriber) {
        if (Build.VERSION.SDK_INT < 23) {
            subscriber.call(true);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(p) && !missing.contains(p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            subscriber.call(true);
            return;
        }
        final String[] toAsk = missing.toArray(new String[0]);
        final Runnable finish = new Runnable() {
            private boolean done;

            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                subscriber.call(allGranted(permissions));
            }
        };

        if (activity instanceof ComponentActivity) {
            askThroughRegistry((ComponentActivity) activity, toAsk, finish);
        } else {
            askThroughFragment(toAsk, finish);
        }
    }

    private void askThroughRegistry(ComponentActivity host, String[] toAsk, final Runnable finish) {
        final String key = "rxpermissions-standin-" + KEYS.incrementAndGet();
        final ActivityResultLauncher<String[]>[] holder = newLauncherHolder();
        holder[0] = host.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        if (holder[0] != null) {
                            holder[0].unregister();
                        }
                        finish.run();
                    }
                });
        holder[0].launch(toAsk);
    }

    @SuppressWarnings("unchecked")
    private static ActivityResultLauncher<String[]>[] newLauncherHolder() {
        return (ActivityResultLauncher<String[]>[]) new ActivityResultLauncher[1];
    }

    @SuppressWarnings("deprecation")
    private void askThroughFragment(String[] toAsk, Runnable finish) {
        android.app.FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            try {
                fm.executePendingTransactions();
            } catch (IllegalStateException ignored) {
                // Inside another transaction: the fragment asks once it is attached.
            }
        }
        fragment.ask(toAsk, finish);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean allGranted(String[] permissions) {
        for (String p : permissions) {
            if (!isGranted(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Headless fragment for activities that are not androidx ComponentActivities. It must stay a
     * public static class with a no-argument constructor so the framework can re-create it; a
     * re-created instance has no waiting subscribers and ignores late answers.
     */
    @SuppressWarnings("deprecation")
    public static class PermissionFragment extends android.app.Fragment {
        private final android.util.SparseArray<Runnable> waiting = new android.util.SparseArray<>();
        private final List<Object[]> queued = new ArrayList<>();
        private int nextCode = 1;

        public PermissionFragment() {
        }

        void ask(String[] permissions, Runnable finish) {
            if (getActivity() == null) {
                queued.add(new Object[]{permissions, finish});
                return;
            }
            int code = nextCode++;
            waiting.put(code, finish);
            requestPermissions(permissions, code);
        }

        @Override
        public void onAttach(android.content.Context context) {
            super.onAttach(context);
            List<Object[]> pending = new ArrayList<>(queued);
            queued.clear();
            for (Object[] entry : pending) {
                ask((String[]) entry[0], (Runnable) entry[1]);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Runnable finish = waiting.get(requestCode);
            if (finish != null) {
                waiting.remove(requestCode);
                finish.run();
            }
        }
    }
}
