// Stand-in for the device that hosts the app: one Robolectric session that starts the server
// stand-in, launches the manifest's launcher activity as Android does, prints the screen as text
// and takes typed commands from stdin (tap <id> [<n>], type <id> <text>, back, show, quit). It
// starts each activity the app starts, keeps the back stack and hands results back on finish.
// As Firebase does, it hands the app its token at start and pushes (push), posted notifications
// are printed and tapped (notification); it takes the network away and back (network), has a
// location fix (-Ddevice.location=lat,lng, Kuwait City by default), answers Geocoder from
// places.tsv (PlacesGeocoder) and presses an edit text's keyboard action key (enter).
// As a gallery does, it answers a request the app sends outside itself with a file (pick); it
// scrolls a list to its last row or a pager to its next page (scroll) and pulls to refresh (pull).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.beldetec.smart.api.RequestManager;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import server.StubServer;

// A tall screen, so that lists show their rows without scrolling.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp", shadows = PlacesGeocoder.class)
public class DeviceSession {

    private static final String USAGE = "commands: tap <id> [<n>], type <id> <text>, back, show, quit"
            + ", push <key>=<value> ... [body=<text>], notification [<n>], network off|on, enter <id>"
            + ", pick <path>, scroll <id>, pull <id>";
    private static final String END = new String("end of input");
    private static final long STEP_MS = 20;
    private static final long QUIET_MS = 300;
    private static final long SETTLE_MS = 5000;
    /** How long the device waits at most for open requests to the server and starting screens. */
    private static final long BUSY_MS = 30000;

    /** One activity of the back stack. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen caller;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<Screen>();
    private final Map<WebView, String> pages = new WeakHashMap<WebView, String>();
    private final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
    /** Real time up to which the device clock has run. */
    private long clock;
    private int toasts;
    /** The device's connection while the network is taken away. */
    private NetworkInfo connection;
    /** Requests for a result that the app sent outside itself (a chooser, a picker), the latest last. */
    private final List<Screen> asked = new ArrayList<Screen>();
    /** The snackbars that showed and are not yet gone or printed, true once printed. */
    private final Map<View, Boolean> snackbars = new LinkedHashMap<View, Boolean>();

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start();
        try {
            readInput();
            Application app = RuntimeEnvironment.getApplication();
            // As installed with its permissions granted: the app is not asked to request them.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            // View animations run in the drawn frames, as on the device, so a view hears of their end
            // (a pulled spinner refreshes there).
            ShadowView.setUseRealViewAnimations(true);
            clock = System.currentTimeMillis();
            try {
                locate();
                ServiceController<? extends Service> token = service("com.google.firebase.INSTANCE_ID_EVENT");
                ((FirebaseInstanceIdService) token.get()).onTokenRefresh();
                token.destroy();
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                settle();
            } catch (Throwable e) {
                fault(e);
            }
            show();
            while (!stack.isEmpty()) {
                String line = input.poll(STEP_MS, TimeUnit.MILLISECONDS);
                if (line == null) {
                    // Between commands the device runs on; a screen the app moves to by itself is shown.
                    Activity before = top().activity();
                    try {
                        step();
                        if (top() != null && top().activity() != before) {
                            settle();
                            show();
                        }
                    } catch (Throwable e) {
                        fault(e);
                    }
                    continue;
                }
                if (line == END || line.trim().equals("quit"))
                    break;
                line = line.trim();
                if (!line.isEmpty())
                    command(line);
            }
            if (stack.isEmpty())
                System.out.println("(the app has closed)");
        } finally {
            server.stop();
        }
    }

    private void readInput() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null; )
                        input.add(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                input.add(END);
            }
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
    }

    private void command(String line) {
        String[] words = line.split("\\s+", 3);
        try {
            if (words[0].equals("tap") && words.length > 1) {
                tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            } else if (words[0].equals("type") && words.length > 2) {
                View view = find(words[1], 1);
                if (view instanceof EditText) {
                    view.requestFocus();
                    ((EditText) view).setText(words[2]);
                } else {
                    System.out.println(view == null ? "no shown view " + words[1] : words[1] + " is not a text field");
                }
            } else if (words[0].equals("back")) {
                List<Dialog> dialogs = dialogs();
                if (dialogs.isEmpty())
                    top().activity().onBackPressed();
                else
                    dialogs.get(dialogs.size() - 1).onBackPressed();
            } else if (words[0].equals("push")) {
                push(line.substring(4).trim());
            } else if (words[0].equals("notification")) {
                notification(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            } else if (words[0].equals("network") && words.length == 2 && words[1].matches("on|off")) {
                network(words[1].equals("on"));
            } else if (words[0].equals("enter") && words.length > 1) {
                enter(words[1]);
            } else if (words[0].equals("pick") && words.length > 1) {
                pick(line.substring(4).trim());
            } else if (words[0].equals("scroll") && words.length > 1) {
                scroll(words[1]);
            } else if (words[0].equals("pull") && words.length > 1) {
                pull(words[1]);
            } else if (!words[0].equals("show")) {
                System.out.println(USAGE);
                return;
            }
            settle();
        } catch (Throwable e) {
            fault(e);
        }
        show();
    }

    /** A tap reaches, as a touch at its middle does, the view or the clickable view on top there, else its nearest clickable parent. */
    private void tap(String name, int n) {
        View view = find(name, n);
        if (view == null) {
            System.out.println("no shown view " + name + (n > 1 ? " #" + n : ""));
            return;
        }
        View hit = clickableAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
        if (hit != null)
            view = hit;
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        if (!view.isEnabled())
            System.out.println(name + " is disabled");
        else
            view.performClick();
    }

    /**
     * Answers the latest request for a result that the app sent outside itself as a gallery or file
     * app does: the file, copied to the device's downloads, comes back as its Uri.
     */
    private void pick(String path) throws Exception {
        while (!asked.isEmpty() && !stack.contains(asked.get(asked.size() - 1).caller))
            asked.remove(asked.size() - 1);
        File file = new File(path);
        if (asked.isEmpty() || !file.isFile()) {
            System.out.println(asked.isEmpty() ? "no request to answer" : "no file " + path);
            return;
        }
        Screen request = asked.remove(asked.size() - 1);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File copy = new File(downloads, file.getName());
        downloads.mkdirs();
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent result = new Intent().setData(Uri.fromFile(copy));
        shadowOf(request.caller.activity()).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** A list goes to its end (its last row), its scroll listeners hearing of it; a pager to its next page as a swipe. */
    private void scroll(String name) {
        View view = find(name, 1);
        if (view instanceof RecyclerView)
            view.scrollBy(1000000, 1000000);
        else if (view instanceof NestedScrollView)
            ((NestedScrollView) view).fullScroll(View.FOCUS_DOWN);
        else if (view instanceof ViewPager)
            ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1, true);
        else
            System.out.println(view == null ? "no shown view " + name : name + " does not scroll");
    }

    /** A finger pulls the view down from its top, as far as its height. */
    private void pull(String name) {
        View view = find(name, 1);
        if (!(view instanceof SwipeRefreshLayout)) {
            System.out.println(view == null ? "no shown view " + name : name + " does not refresh");
            return;
        }
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, h * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x, h, 0));
    }

    /** The clickable view that a touch at (x, y) of the view reaches: the view, or the topmost shown child there. */
    private static View clickableAt(View view, float x, float y) {
        if (view.isClickable() || !(view instanceof ViewGroup))
            return view.isClickable() ? view : null;
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
            float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
            if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                View hit = clickableAt(child, cx, cy);
                if (hit != null)
                    return hit;
            }
        }
        return null;
    }

    private void fault(Throwable e) {
        System.out.println("** app fault:");
        e.printStackTrace(System.out);
    }

    // ---- the rest of the device: Firebase, network, location, keyboard ----

    /** The app's service that the manifest declares for the action, created as Android creates it. */
    private static ServiceController<? extends Service> service(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), 0);
        return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create();
    }

    /** Hands a push to the MESSAGING_EVENT service as Firebase does: data pairs, and body= the notification's body. */
    private static void push(String pairs) throws Exception {
        Bundle push = new Bundle();
        Matcher pair = Pattern.compile("(\\S+?)=(.*?)(?=\\s+\\S+?=|$)").matcher(pairs);
        while (pair.find())
            push.putString(pair.group(1).equals("body") ? "gcm.notification.body" : pair.group(1), pair.group(2));
        ServiceController<? extends Service> messaging = service("com.google.firebase.MESSAGING_EVENT");
        ((FirebaseMessagingService) messaging.get()).onMessageReceived(new RemoteMessage(push));
        messaging.destroy();
    }

    /** The app's notifications in the shade, oldest first. */
    private static List<StatusBarNotification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> posted = new ArrayList<StatusBarNotification>(Arrays.asList(manager.getActiveNotifications()));
        Collections.sort(posted, Comparator.comparingLong(StatusBarNotification::getPostTime).thenComparingInt(StatusBarNotification::getId));
        return posted;
    }

    /** A tap on the n-th notification: its content intent starts, and an auto-cancel one leaves the shade. */
    private void notification(int n) throws Exception {
        List<StatusBarNotification> posted = notifications();
        if (n < 1 || n > posted.size()) {
            System.out.println("no notification " + n);
            return;
        }
        StatusBarNotification tapped = posted.get(n - 1);
        if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
            ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(tapped.getTag(), tapped.getId());
        open(shadowOf(tapped.getNotification().contentIntent).getSavedIntent(), -1);
    }

    /** Takes the device's connection away or gives it back, and reports it as Android does. */
    private void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null)
            connection = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(on ? connection : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /** The location fix of the device's providers: -Ddevice.location=lat,lng, Kuwait City when not set. */
    private static void locate() {
        String setting = System.getProperty("device.location", "");
        String[] at = (setting.trim().isEmpty() ? "29.3759,47.9774" : setting).split(",");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(Double.parseDouble(at[0].trim()));
            fix.setLongitude(Double.parseDouble(at[1].trim()));
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
        }
    }

    /** Presses the keyboard's action key on an edit text: its IME action, or Done when it names none. */
    private void enter(String name) {
        View view = find(name, 1);
        if (view instanceof EditText) {
            int action = ((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            ((EditText) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        } else {
            System.out.println(view == null ? "no shown view " + name : name + " is not a text field");
        }
    }

    // ---- time and activities ----

    /**
     * Runs the device until no request to the server is open and nothing has happened for a moment
     * (bounded: a few seconds after the last open request or started screen, BUSY_MS in all).
     */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        long quiet = start;
        long end = start + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(STEP_MS);
            Screen before = top();
            // Read before the step: an answer that has come back is then handled in this step.
            boolean open = requestsOpen();
            boolean ran = step();
            long now = System.currentTimeMillis();
            if (open || top() != before)
                end = Math.max(end, Math.min(now + SETTLE_MS, start + BUSY_MS));
            if (ran || open)
                quiet = now;
            else if (now - quiet >= QUIET_MS)
                return;
        }
    }

    /** Whether a request of the app to the server is running or waiting (RequestManager's executor). */
    private static boolean requestsOpen() {
        ThreadPoolExecutor requests = ReflectionHelpers.getField(RequestManager.getInstance(null), "executor");
        return requests.getActiveCount() > 0 || !requests.getQueue().isEmpty();
    }

    /** Advances the device clock to real time, runs what fell due and follows the activities; true if anything ran. */
    private boolean step() throws Exception {
        long now = System.currentTimeMillis();
        long elapsed = Math.max(1, now - clock);
        clock = now;
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        Duration next = looper.getNextScheduledTaskTime();
        boolean due = !looper.isIdle()
                || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + elapsed);
        looper.idleFor(elapsed, TimeUnit.MILLISECONDS);
        boolean changed = follow();
        if (!stack.isEmpty()) {
            changed |= loadPages(top().activity().getWindow().getDecorView());
            draw(top().activity().getWindow());
            for (Dialog dialog : dialogs())
                draw(dialog.getWindow());
            // A snackbar is noted while it shows, so that one gone before the next print is still printed.
            List<View> views = new ArrayList<View>();
            shown(top().activity().getWindow(), views, new ArrayList<Integer>());
            for (View view : views) {
                if (view.getId() == android.support.design.R.id.snackbar_text && !snackbars.containsKey(view))
                    snackbars.put(view, false);
            }
        }
        return changed | due;
    }

    /**
     * Loads the page a web view was asked for as the device's browser does: the page's own
     * redirects are followed and the page client hears where the page ended. A page that can't be
     * fetched (no network here) still finishes, at its own address.
     */
    private boolean loadPages(View view) {
        boolean loaded = false;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            ShadowWebView shadow = Shadow.extract(web);
            String url = shadow.getLastLoadedUrl();
            if (url != null && !url.equals(pages.get(web))) {
                pages.put(web, url);
                String end = url;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(2000);
                    connection.getResponseCode();
                    end = connection.getURL().toString();
                    connection.disconnect();
                } catch (Exception ignored) {
                }
                if (shadow.getWebViewClient() != null) {
                    shadow.getWebViewClient().onPageStarted(web, url, null);
                    shadow.getWebViewClient().onPageFinished(web, end);
                }
                loaded = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                loaded |= loadPages(((ViewGroup) view).getChildAt(i));
        }
        return loaded;
    }

    /**
     * Draws a changed window as the device does each frame (scrolls and drawers move on in
     * computeScroll, view animations by the frame's time).
     */
    private static void draw(Window window) {
        View decor = window.getDecorView();
        if (decor.getWidth() > 0 && decor.isDirty()) {
            Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas());
        }
    }

    /** Starts the activities the app has started and closes the ones that have finished. */
    private boolean follow() throws Exception {
        boolean changed = false;
        if (!stack.isEmpty()) {
            ShadowActivity shadow = shadowOf(top().activity());
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; )
                started.add(0, next);
            shadow.clearNextStartedActivities();
            for (ShadowActivity.IntentForResult next : started) {
                open(next.intent, next.requestCode);
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName))
                component = new ComponentName(app.getPackageName(), info.activityInfo.name);
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            System.out.println("-- the app asks Android to open " + intent.getAction()
                    + (intent.getData() != null ? " " + intent.getData() : "") + " (outside the app)");
            if (requestCode >= 0)
                asked.add(new Screen(null, intent, requestCode, top()));
            return;
        }
        Screen caller = top();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty())
                drop(stack.size() - 1);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass().getName().equals(component.getClassName())) {
                    while (stack.size() > ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? i + 1 : i))
                        drop(stack.size() - 1);
                    break;
                }
            }
        }
        Screen below = top();
        if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && below != null
                && below.activity().getClass().getName().equals(component.getClassName())) {
            // The same activity on top stays and hears the intent in onNewIntent, as Android does.
            if (!below.stopped)
                below.controller.pause();
            below.controller.newIntent(intent);
            if (below.stopped)
                below.controller.restart();
            below.controller.resume();
            below.stopped = false;
            return;
        }
        if (below != null)
            below.controller.pause();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        try {
            controller.setup();
        } catch (RuntimeException e) {
            if (below != null)
                below.controller.resume();
            throw e;
        }
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
        stack.add(new Screen(controller, intent, requestCode, caller));
    }

    /** A finished activity goes; when it was on top the one below comes back with its result. */
    private void close(int i) {
        Screen screen = stack.remove(i);
        if (!screen.stopped)
            screen.controller.pause();
        Screen below = i == stack.size() ? top() : null;
        if (below != null)
            below.controller.restart();
        if (screen.requestCode >= 0 && stack.contains(screen.caller)) {
            ShadowActivity result = shadowOf(screen.activity());
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, result.getResultCode(), result.getResultIntent());
        }
        if (below != null) {
            below.controller.resume();
            below.stopped = false;
        }
        if (!screen.stopped)
            screen.controller.stop();
        screen.controller.destroy();
    }

    /** An activity cleared from the stack goes without a result. */
    private void drop(int i) {
        Screen screen = stack.remove(i);
        if (!screen.stopped)
            screen.controller.pause().stop();
        screen.controller.destroy();
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    // ---- the screen as text ----

    /** The showing dialogs of the foreground activity, the topmost last. */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !showing.contains(dialog) && owner(dialog.getContext()) == top().activity())
                showing.add(dialog);
        }
        return showing;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown views of the topmost dialog, or of the screen when no dialog shows. */
    private View find(String name, int n) {
        List<Dialog> dialogs = dialogs();
        Window window = dialogs.isEmpty() ? top().activity().getWindow() : dialogs.get(dialogs.size() - 1).getWindow();
        List<View> views = new ArrayList<View>();
        List<Integer> depths = new ArrayList<Integer>();
        shown(window, views, depths);
        for (View view : views) {
            if (name.equals(name(view)) && --n == 0)
                return view;
        }
        return null;
    }

    private void show() {
        if (stack.isEmpty())
            return;
        Activity activity = top().activity();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow());
        for (Dialog dialog : dialogs()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow());
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            ShadowToast toast = Shadow.extract(shown.get(toasts));
            System.out.println("-- toast: " + quote(ReflectionHelpers.<String>getField(toast, "text")));
        }
        for (Iterator<Map.Entry<View, Boolean>> i = snackbars.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<View, Boolean> snackbar = i.next();
            if (!snackbar.getValue())
                System.out.println("-- snackbar: " + quote(((TextView) snackbar.getKey()).getText()));
            if (snackbar.getKey().isAttachedToWindow())
                snackbar.setValue(true);
            else
                i.remove();
        }
        List<StatusBarNotification> posted = notifications();
        for (int i = 0; i < posted.size(); i++) {
            Bundle extras = posted.get(i).getNotification().extras;
            System.out.println("-- notification " + (i + 1) + ": " + quote(extras.getCharSequence(Notification.EXTRA_TITLE))
                    + " " + quote(extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        System.out.println();
    }

    private void print(Window window) {
        List<View> views = new ArrayList<View>();
        List<Integer> depths = new ArrayList<Integer>();
        shown(window, views, depths);
        Map<String, Integer> total = new HashMap<String, Integer>();
        for (View view : views)
            total.put(name(view), total.containsKey(name(view)) ? total.get(name(view)) + 1 : 1);
        Map<String, Integer> seen = new HashMap<String, Integer>();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            String name = name(view);
            if (view.getId() == android.support.design.R.id.snackbar_text)
                snackbars.put(view, true);
            StringBuilder line = new StringBuilder();
            for (int d = 0; d < depths.get(i); d++)
                line.append("  ");
            line.append(name);
            seen.put(name, seen.containsKey(name) ? seen.get(name) + 1 : 1);
            if (!name.equals("-") && total.get(name) > 1)
                line.append(" #").append(seen.get(name));
            line.append(' ').append(view.getClass().getSimpleName());
            line.append(text(view));
            if (!view.isEnabled())
                line.append(" (disabled)");
            System.out.println(line);
        }
    }

    /** The shown views of the window's content, in drawing order, with their depth. */
    private static void shown(Window window, List<View> views, List<Integer> depths) {
        ViewGroup content = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            shown(content, content.getChildAt(i), 0, views, depths);
    }

    private static void shown(ViewGroup parent, View view, int depth, List<View> views, List<Integer> depths) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A child wholly beside its parent (a pager's other pages, a list's rows out of sight) is not shown.
        float left = view.getLeft() + view.getTranslationX() - parent.getScrollX();
        if (parent.getWidth() > 0 && view.getWidth() > 0 && (left + view.getWidth() <= 0 || left >= parent.getWidth()))
            return;
        views.add(view);
        depths.add(depth);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                shown(group, group.getChildAt(i), depth + 1, views, depths);
        }
    }

    /** The id name; the toolbar's navigation button is Android's "home". */
    private static String name(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "-";
            }
        }
        if (view instanceof ImageButton && view.getParent() instanceof Toolbar
                && ((ImageButton) view).getDrawable() == ((Toolbar) view.getParent()).getNavigationIcon())
            return "home";
        return "-";
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = "";
            if (view instanceof EditText && textView.getText().length() == 0 && textView.getHint() != null)
                text = " hint " + quote(textView.getHint());
            else if (textView.getText().length() > 0 || view instanceof EditText)
                text = " " + quote(textView.getText());
            if (view instanceof CompoundButton)
                text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            if (textView.getError() != null)
                text += " error " + quote(textView.getError());
            return text;
        }
        if (view instanceof WebView) {
            ShadowWebView web = Shadow.extract(view);
            if (web.getLastLoadDataWithBaseURL() != null)
                return " " + quote(web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " "));
            if (web.getLastLoadedUrl() != null)
                return " url " + web.getLastLoadedUrl();
        }
        return "";
    }

    private static String quote(CharSequence text) {
        String value = String.valueOf(text).trim().replaceAll("\\s*\n\\s*", " / ").replaceAll("\\s+", " ").trim();
        if (value.length() > 160)
            value = value.substring(0, 157) + "...";
        return "\"" + value + "\"";
    }
}
