package indev.initukang.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives the app as a user does, under Robolectric: starts the manifest's launcher activity, follows
 * every activity the app starts (and returns results to the one below when one finishes), creates the
 * services of this package that it starts and ends those it stops, taps labels, types into fields, and
 * waits for the backend's answers, which arrive on the main looper.
 * Used by LaunchApp and by the tests.
 */
public class Driver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private String lastToast;
    private final Set<WebView> finishedPages = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /**
     * Grants the manifest's permissions, as the user answering yes to the app's requests, and gives the
     * package a signing certificate, as an installed app has.
     */
    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        // what a device's VM reports: Retrofit then delivers answers on the main thread, as on a phone
        System.setProperty("java.vm.name", "Dalvik");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {0x30, 0x01})};
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // a phone on a working network (Robolectric's default network is not validated)
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        // the platform creates the manifest's content providers when the process starts (the SDKs'
        // set-up providers among them); Robolectric leaves that to the test
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                try {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Starts the activity that answers MAIN/LAUNCHER and follows what it opens. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        ActivityInfo info = launchers.get(0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        return start(intent);
    }

    /** Starts the activity of the intent on top of the stack and follows what it opens. */
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the main looper until it stays quiet for a while (network answers come from other threads),
     * then follows a started activity, or goes back to the one below a finished one with its result.
     */
    public void settle() throws Exception {
        for (int round = 0; round < 40; round++) {
            idle();
            if (runServices()) {
                continue;
            }
            Activity top = current();
            if (top == null) {
                return;
            }
            if (finishPageLoads(top.getWindow().getDecorView())) {
                continue;
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top.getPackageName())) {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(cls)) {
                    if (top.isFinishing()) {
                        stack.pop();
                    } else {
                        stack.peek().pause();
                    }
                    stack.push(Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup());
                    continue;
                }
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity below = current();
                shadowOf(below).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
                stack.peek().resume();
                continue;
            }
            return;
        }
    }

    /**
     * As the platform does with Context.startService / stopService for this package's services: the first
     * start creates the service, each start calls onStartCommand with its intent, a stop destroys it.
     * Returns whether any service was started or stopped.
     */
    private boolean runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith(app.getPackageName() + ".")) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            ran = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                ran = true;
            }
        }
        return ran;
    }

    /** The running service of the class that the app started, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> service = services.get(cls.getName());
        return service == null ? null : cls.cast(service.get());
    }

    /**
     * Tells each web view's client that its page has finished loading, once, as the platform's web
     * view does (Robolectric's loads nothing and never reports). Returns whether it told any.
     */
    private boolean finishPageLoads(View v) {
        boolean told = false;
        if (v instanceof WebView) {
            WebView web = (WebView) v;
            ShadowWebView shadow = shadowOf(web);
            String url = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl()
                    : shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().baseUrl
                    : shadow.getLastLoadData() != null ? "about:blank" : null;
            if (url != null && shadow.getWebViewClient() != null && finishedPages.add(web)) {
                shadow.getWebViewClient().onPageFinished(web, url);
                told = true;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                told |= finishPageLoads(g.getChildAt(i));
            }
        }
        return told;
    }

    /**
     * Idles the main looper until nothing new is posted for 800 ms (20 s at most), letting the clock run
     * on to work posted for the next 2 s (3 s in all), as time passes for a user who waits.
     */
    public static void idle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20_000;
        long advanced = 0;
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 800) {
                Duration next = looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis());
                long wait = Math.max(1, next.toMillis());
                if (looper.getNextScheduledTaskTime().toMillis() == 0 || wait > 2000 || advanced + wait > 3000) {
                    return;
                }
                looper.idleFor(Duration.ofMillis(wait));
                advanced += wait;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Taps the view showing the label (its nearest clickable ancestor), in a dialog if one shows. */
    public void tap(String label) throws Exception {
        View target = find(label);
        if (target == null) {
            throw new IllegalStateException("nothing labelled '" + label + "' on " + describe());
        }
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                // a row of a list: the list handles the tap
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    /** Picks the row with the label in the list of the open picker dialog (dialog_spinner), as a tap on it does. */
    public void pickInDialog(String label) throws Exception {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listItems);
        pickInList(list, label);
        settle();
    }

    /** Picks the row of a list whose texts hold the label, as a tap on that row does (rows need not be laid out). */
    public static void pickInList(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (holds(row, label)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row '" + label + "'");
    }

    private static boolean holds(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (holds(g.getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    /** Types into the field whose resource id name, hint or text is `field`. */
    public void type(String field, String text) throws Exception {
        View v = find(field);
        if (!(v instanceof EditText)) {
            throw new IllegalStateException("no field '" + field + "' on " + describe());
        }
        ((EditText) v).setText(text);
        settle();
    }

    public void back() throws Exception {
        current().onBackPressed();
        settle();
    }

    public View find(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View found = find(dialog.getWindow().getDecorView(), label);
            if (found != null) {
                return found;
            }
        }
        return find(current().getWindow().getDecorView(), label);
    }

    private static View find(View v, String label) {
        if (!v.isShown()) {
            return null;
        }
        String id = v.getId() > 0 && v.getResources() != null ? safeName(v) : "";
        if (label.equals(id)
                || (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
                || (v instanceof EditText && ((EditText) v).getHint() != null && label.contentEquals(((EditText) v).getHint()))
                || (v.getContentDescription() != null && label.contentEquals(v.getContentDescription()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The texts shown on the current screen (and its dialog), in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The text of the newest toast not read before, or null. */
    public String newToast() {
        String t = ShadowToast.getTextOfLatestToast();
        if (t == null || t.equals(lastToast) && ShadowToast.shownToastCount() == 0) {
            return null;
        }
        lastToast = t;
        ShadowToast.reset();
        return t;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public String describe() {
        Activity a = current();
        return a == null ? "(no screen)" : a.getClass().getName() + " " + texts();
    }
}
