/*
 * Runs the app as a phone's system would, but only in part. ServiceCalls merely queues service
 * calls in the static SERVICE_CALLS. Each tick advances the main looper by the real time passed,
 * then carries out those calls, opens the activities the app started, destroys finished ones,
 * draws the top window and collects new toasts. session and settle read the screen as text between
 * ticks to decide when to print. Nothing here kills or recreates an activity or service as Android
 * can.
 */
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone for the app (a stand-in for a device): runs the app of src/main/AndroidManifest.xml under Robolectric
 * from the command line, and does the phone's part and no more. It starts the launcher activity, plays the system
 * (started activities with a back stack, started and bound services, the main looper and real time), prints the
 * screen after each command and reads commands from the file in -Ddevice.commands, then from stdin:
 * tap &lt;text&gt;, type &lt;field hint or number&gt; &lt;text&gt;, back, up, refresh, scroll, wait &lt;seconds&gt;,
 * screenshot &lt;file.png&gt;, open &lt;class&gt; [key=value ...], quit. -Ddevice.offline=true starts the phone
 * without a network.
 * Run through JUnit (Robolectric runs only in its sandbox): see stubs/start.sh. Not a test: surefire skips the name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {Device.ServiceCalls.class, Device.FrameworkTabHost.class, Device.FrameworkTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    private static final long TICK_MS = 20;
    private static final String EOF = new String("EOF");
    private static final String CLOSED = "app closed";
    /** In call order: startService {intent, null}, bindService {intent, connection}, unbindService {null, conn.}. */
    private static final Queue<Object[]> SERVICE_CALLS = new ConcurrentLinkedQueue<>();

    /**
     * Robolectric's context only records service calls, and answers a bind with a null binder unless one was set before
     * the call; here the calls are queued instead, for the device to carry out as the system does.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ServiceCalls extends ShadowContextImpl {
        @Implementation
        protected ComponentName startService(Intent service) {
            SERVICE_CALLS.add(new Object[] {new Intent(service), null});
            // Returns the intent's own component, which is null for an implicit intent, whether or
            // not a service exists; Android returns the component of the service it resolved, or
            // null when there is none.
            return service.getComponent();
        }

        @Implementation
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            SERVICE_CALLS.add(new Object[] {new Intent(service), connection});
            // true is returned even when no service resolves, in which case service() only prints
            // a note; Android's bindService returns false when it cannot find the service.
            return true;
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // A connection that was never bound is queued, matches no service and is dropped;
            // Android throws IllegalArgumentException for it.
            SERVICE_CALLS.add(new Object[] {null, connection});
        }
    }

    /** A TabHost shows its tab's content as a phone does: Robolectric's own shadow never shows it. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    /** A running service: its controller, whether it was started, its binders per intent and its connections. */
    private static class RunningService {
        ServiceController<? extends Service> controller;
        boolean started;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final List<ServiceConnection> connections = new ArrayList<>();
    }

    /** Something on screen that a command can reach: a label and what a tap on it does. */
    private static class Target {
        final String label;
        final Runnable tap;

        Target(String label, Runnable tap) {
            this.label = label;
            this.tap = tap;
        }
    }

    private Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<ComponentName, RunningService> services = new LinkedHashMap<>();
    private final List<String> toasts = new ArrayList<>();
    private final List<Target> targets = new ArrayList<>();
    private final List<EditText> fields = new ArrayList<>();
    private int toastsSeen;
    private int startIds;
    private Bitmap frame;
    private long lastTick = System.nanoTime();
    private boolean closed;
    private String barTitle;
    private Runnable upArrow;
    private List<String> bars;
    private volatile Throwable crash;

    @Test
    public void run() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("device.offline")) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setDefaultNetworkActive(false);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        try {
            open(launch);
            session(readCommands());
        } catch (Throwable e) {
            System.out.println("app crashed: " + e);
            throw e;
        }
    }

    /** Runs commands as they come; between them the phone runs on and shows a changed screen once it settles. */
    private void session(BlockingQueue<String> input) throws Exception {
        settle();
        String printed = print();
        String pending = null;
        long since = 0;
        for (int ticks = 1; !closed; ticks++) {
            String line = input.poll(TICK_MS, TimeUnit.MILLISECONDS);
            if (line == null) {
                tick();
                if (ticks % 10 != 0 && !closed) {
                    continue;
                }
                String now = closed ? CLOSED : screen();
                if (now.equals(printed) && toasts.isEmpty()) {
                    pending = null;
                } else if (!now.equals(pending)) {
                    pending = now;
                    since = SystemClock.uptimeMillis();
                } else if (SystemClock.uptimeMillis() - since >= 1000 && !busy()) {
                    printed = print();
                }
            } else if (line == EOF || !command(line)) {
                return;
            } else {
                settle();
                printed = print();
            }
        }
        if (!printed.equals(CLOSED)) {
            print();
        }
    }

    /** Lines of the commands file (if any), then of stdin; an EOF mark at the end. */
    private BlockingQueue<String> readCommands() {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        String file = System.getProperty("device.commands", "");
        boolean echoInput = System.console() == null;
        Thread reader = new Thread(() -> {
            try {
                if (!file.isEmpty()) {
                    read(new FileReader(file), queue, true);
                }
                read(new InputStreamReader(System.in), queue, echoInput);
            } catch (Exception e) {
                System.out.println("* cannot read commands: " + e);
            }
            queue.add(EOF);
        }, "device-input");
        reader.setDaemon(true);
        reader.start();
        return queue;
    }

    private static void read(Reader in, BlockingQueue<String> queue, boolean echo) throws Exception {
        BufferedReader lines = new BufferedReader(in);
        for (String line; (line = lines.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                queue.add(echo ? "> " + line : line);
            }
        }
    }

    // ---- the system: looper and time, activities, services, toasts ----

    /** Lets real time pass and runs the main looper's work that is due, then does the system's part. */
    private void tick() throws Exception {
        Thread.sleep(TICK_MS);
        long now = System.nanoTime();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofNanos(now - lastTick));
        lastTick = now;
        for (Object[] call; (call = SERVICE_CALLS.poll()) != null; ) {
            service((Intent) call[0], (ServiceConnection) call[1]);
        }
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            open(intent);
        }
        closeFinished();
        drawFrame();
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            toasts.add(String.valueOf(text.get(shadowOf(shown.get(toastsSeen)))));
        }
        if (crash != null) {
            throw new AssertionError("in a background thread", crash);
        }
    }

    /** Draws the top activity when it asks for it, as the phone's frames do: scrolls and page moves advance in draw. */
    private void drawFrame() {
        if (closed || stack.isEmpty()) {
            return;
        }
        View decor = top().getWindow().getDecorView();
        if (!decor.isDirty() || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    /**
     * Runs the phone until the screen has been still for a second, shows no running progress indicator and no AsyncTask
     * works, at most a minute (a splash waits and loads that long).
     */
    private void settle() throws Exception {
        long start = SystemClock.uptimeMillis();
        long still = start;
        String last = "";
        while (!closed && SystemClock.uptimeMillis() - start < 60000) {
            tick();
            String now = closed ? "" : screen();
            if (!now.equals(last)) {
                last = now;
                still = SystemClock.uptimeMillis();
            } else if (SystemClock.uptimeMillis() - still >= 1000 && !busy() && !now.contains("[busy]")) {
                return;
            }
        }
    }

    private static boolean busy() {
        return AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
    }

    /** Starts the activity of an intent on top of the back stack, or says where the phone would go outside the app. */
    private void open(Intent intent) throws Exception {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        ComponentName component = target.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(target, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("* outside the app: " + target.toUri(0));
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        int k = stack.size() - 1;
        while (k >= 0 && (stack.get(k).get().getClass() != type || stack.get(k).get().isFinishing())) {
            k--;
        }
        // Only the intent's SINGLE_TOP, CLEAR_TOP and CLEAR_TASK flags count, on a single stack;
        // the manifest's launchMode and taskAffinity and flags such as REORDER_TO_FRONT are
        // ignored, unlike on Android.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // CLEAR_TASK acts here on its own, while Android honours it only together with
        // FLAG_ACTIVITY_NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            stack.forEach(c -> c.get().finish());
        } else if (k >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTop && k == stack.size() - 1)) {
            stack.subList(k + 1, stack.size()).forEach(c -> c.get().finish());
            if (singleTop) {
                stack.get(k).newIntent(intent);
                return;
            }
            stack.get(k).get().finish();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
            stopped.add(below);
        }
    }

    /** Destroys the finished activities; shows the one below again, or the app is closed. */
    private void closeFinished() {
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k);
            if (c.get().isFinishing()) {
                stack.remove(k);
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                // Finished activities are destroyed without passing a result set by setResult to
                // the activity below, which Android hands to onActivityResult after
                // startActivityForResult.
                c.destroy();
            }
        }
        if (stack.isEmpty()) {
            closed = true;
        } else if (stopped.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Carries out a service call: create the service once, deliver starts, hand binders to connections. */
    private void service(Intent intent, ServiceConnection connection) throws Exception {
        if (intent == null) {
            for (Iterator<RunningService> it = services.values().iterator(); it.hasNext(); ) {
                RunningService s = it.next();
                if (s.connections.remove(connection) && s.connections.isEmpty()) {
                    s.binders.keySet().forEach(k -> s.controller.get().onUnbind(k.getIntent()));
                    s.binders.clear();
                    if (!s.started) {
                        s.controller.destroy();
                        it.remove();
                    }
                }
            }
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            component = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        if (component == null) {
            System.out.println("* no service for " + intent.toUri(0));
            return;
        }
        RunningService s = services.get(component);
        if (s == null) {
            s = new RunningService();
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            // The service is created by any call, a bind included, whatever the bind flags;
            // Android creates it for a bind only with BIND_AUTO_CREATE.
            s.controller = Robolectric.buildService(type, intent).create();
            services.put(component, s);
        }
        Service service = s.controller.get();
        if (connection == null) {
            // No stop call ever reaches SERVICE_CALLS, so started never returns to false and a
            // started service is never destroyed; on Android it is destroyed once it has been
            // stopped and is no longer bound. The value onStartCommand returns is not used.
            s.started = true;
            // One counter numbers the starts of every service and the flags are always 0; Android
            // keeps start ids per service and sets flags on a redelivery or retry.
            service.onStartCommand(intent, 0, ++startIds);
            return;
        }
        IBinder binder = s.binders.computeIfAbsent(new Intent.FilterComparison(intent), k -> service.onBind(intent));
        s.connections.add(connection);
        if (binder != null) {
            connection.onServiceConnected(component, binder);
        } else {
            connection.onNullBinding(component);
        }
    }

    // ---- the screen ----

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** The screen as text; it also collects what taps and typing can reach (only the top dialog, if one shows). */
    private String screen() {
        targets.clear();
        fields.clear();
        upArrow = null;
        List<String> out = new ArrayList<>();
        Activity a = top();
        barTitle = null;
        if (a instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
            if (bar != null && bar.isShowing()) {
                barTitle = join(bar.getTitle(), bar.getSubtitle());
            }
        } else if (a.getActionBar() != null && a.getActionBar().isShowing()) {
            barTitle = join(a.getActionBar().getTitle(), a.getActionBar().getSubtitle());
        }
        out.add("== " + a.getClass().getSimpleName() + (barTitle == null ? "" : ": " + barTitle) + " ==");
        bars = new ArrayList<>();
        List<String> views = new ArrayList<>();
        walk(a.getWindow().getDecorView(), views);
        out.addAll(bars);
        out.addAll(views);
        for (Dialog d : dialogs()) {
            targets.clear();
            fields.clear();
            upArrow = null;
            out.add("-- dialog --");
            bars = out;
            walk(d.getWindow().getDecorView(), out);
        }
        return String.join("\n", out);
    }

    /** Prints the screen, the toasts shown since the last print, or that the app has closed. */
    private String print() {
        String s = closed ? CLOSED : screen();
        if (!closed) {
            System.out.println(s);
        }
        toasts.forEach(t -> System.out.println("toast: " + t));
        toasts.clear();
        if (closed) {
            System.out.println(CLOSED);
        }
        System.out.flush();
        return s;
    }

    private static String join(CharSequence title, CharSequence subtitle) {
        String t = title == null ? "" : title.toString();
        return subtitle == null || subtitle.length() == 0 ? t : t + " / " + subtitle;
    }

    private static String text(CharSequence s) {
        return s == null ? "" : s.toString().trim().replace("\n", " / ");
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new Rect());
    }

    /** Prints a view and what it holds, in screen order, and notes what can be tapped. */
    private void walk(View v, List<String> out) {
        if (!shown(v)) {
            return;
        }
        if (v instanceof android.support.v7.widget.Toolbar || v instanceof android.widget.Toolbar) {
            toolbar((ViewGroup) v, bars);
        } else if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            List<String> line = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                line.add(text(tab.getText()) + (tab.isSelected() ? "*" : ""));
                View tabView = ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
                targets.add(new Target(text(tab.getText()), () -> touch(tabView)));
            }
            out.add("[tabs] " + String.join(" | ", line));
        } else if (v instanceof EditText) {
            EditText field = (EditText) v;
            fields.add(field);
            String value = text(field.getText());
            if (field.getTransformationMethod() instanceof PasswordTransformationMethod) {
                value = value.replaceAll(".", "*");
            }
            String hint = text(field.getHint());
            out.add("[field " + fields.size() + (hint.isEmpty() ? "" : ": " + hint) + "] " + value);
            targets.add(new Target(hint, () -> touch(field)));
        } else if (v instanceof TextView) {
            String s = text(((TextView) v).getText());
            if (v instanceof CompoundButton) {
                out.add((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s);
            } else if (!s.isEmpty()) {
                out.add(v instanceof Button ? "[" + s + "]" : s);
            }
            if (!s.isEmpty()) {
                targets.add(new Target(s, () -> touch(v)));
            }
        } else if (v instanceof SeekBar) {
            out.add("[slider " + ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax() + "]");
        } else if (v instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) v;
            out.add(bar.isIndeterminate() ? "[busy]" : "[progress " + bar.getProgress() + "/" + bar.getMax() + "]");
        } else if (v instanceof ImageView) {
            if (((ImageView) v).getDrawable() != null || v.getContentDescription() != null) {
                String description = text(v.getContentDescription());
                out.add(description.isEmpty() ? "[image]" : "[image: " + description + "]");
                if (!description.isEmpty()) {
                    targets.add(new Target(description, () -> touch(v)));
                }
            }
        } else if (v instanceof RecyclerView || v instanceof AbsListView) {
            ViewGroup list = (ViewGroup) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                List<String> cells = new ArrayList<>();
                walk(row, cells);
                if (!cells.isEmpty()) {
                    String line = String.join(" | ", cells);
                    out.add("[row] " + line);
                    targets.add(new Target(line, () -> touch(row)));
                }
            }
        } else if (v instanceof ViewGroup) {
            if (v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing()) {
                out.add("[refreshing]");
            }
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!(v instanceof SwipeRefreshLayout && group.getChildAt(i) instanceof ImageView)) {
                    walk(group.getChildAt(i), out);
                }
            }
        }
    }

    /** A toolbar: its title (when it is not the action bar's), the up arrow, its views and its menu items. */
    private void toolbar(ViewGroup toolbar, List<String> out) {
        CharSequence title = (CharSequence) call(toolbar, "getTitle");
        CharSequence subtitle = (CharSequence) call(toolbar, "getSubtitle");
        Drawable navigation = (Drawable) call(toolbar, "getNavigationIcon");
        String own = join(title, subtitle);
        if (!own.isEmpty() && !own.equals(barTitle)) {
            out.add("[title] " + own);
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (!shown(child) || child.getClass().getSimpleName().equals("ActionMenuView")) {
                continue;
            }
            boolean up = child instanceof ImageButton && ((ImageButton) child).getDrawable() == navigation;
            if (navigation != null && up) {
                out.add("[up]");
                upArrow = () -> touch(child);
                targets.add(new Target("up", upArrow));
            } else if (!(child instanceof TextView) || !(text(((TextView) child).getText()).equals(text(title))
                    || text(((TextView) child).getText()).equals(text(subtitle)))) {
                walk(child, out);
            }
        }
        Menu menu = (Menu) call(toolbar, "getMenu");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(text(item.getTitle()));
                targets.add(new Target(text(item.getTitle()), () -> menu.performIdentifierAction(item.getItemId(), 0)));
            }
        }
        if (!items.isEmpty()) {
            out.add("[menu] " + String.join(" | ", items));
        }
    }

    private static Object call(Object o, String method) {
        try {
            return o.getClass().getMethod(method).invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the commands ----

    /** Carries out one command line; false ends the session. */
    private boolean command(String line) throws Exception {
        if (line.startsWith("> ")) {
            System.out.println(line);
            line = line.substring(2);
        }
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        screen();
        switch (words[0].toLowerCase()) {
            case "tap":
                tap(arg);
                break;
            case "up":
                if (upArrow == null) {
                    System.out.println("* no up arrow");
                } else {
                    upArrow.run();
                }
                break;
            case "type":
                type(arg);
                break;
            case "back":
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                List<Dialog> open = dialogs();
                if (open.isEmpty()) {
                    top().dispatchKeyEvent(down);
                    top().dispatchKeyEvent(up);
                } else {
                    open.get(open.size() - 1).dispatchKeyEvent(down);
                    open.get(open.size() - 1).dispatchKeyEvent(up);
                }
                break;
            case "refresh":
                refresh();
                break;
            case "scroll":
                scroll();
                break;
            case "wait":
                double seconds = arg.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(arg) : 0;
                long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
                while (!closed && SystemClock.uptimeMillis() < end) {
                    tick();
                }
                break;
            case "screenshot":
                screenshot(arg);
                break;
            case "open":
                openScreen(arg);
                break;
            case "quit":
                return false;
            default:
                System.out.println("* commands: tap <text>, type <field hint or number> <text>, back, up, refresh, "
                        + "scroll, wait <seconds>, screenshot <file.png>, open <class> [key=value ...], quit");
        }
        return true;
    }

    /**
     * open &lt;class&gt; [key=value ...]: an activity of the manifest by an intent with those extras, as a launcher starts
     * it; a fragment with those arguments into the top activity's container, with the back stack, as a dashboard tile
     * puts it. A whole number goes as an int, else as a string.
     */
    private void openScreen(String arg) throws Exception {
        String[] words = arg.split("\\s+");
        Bundle extras = new Bundle();
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            if (value.matches("-?\\d{1,9}")) {
                extras.putInt(pair[0], Integer.parseInt(value));
            } else {
                extras.putString(pair[0], value);
            }
        }
        Class<?> type;
        try {
            type = Class.forName(words[0]);
        } catch (ClassNotFoundException e) {
            System.out.println("* no class " + words[0]);
            return;
        }
        if (Activity.class.isAssignableFrom(type)) {
            open(new Intent(app, type).putExtras(extras));
        } else if (Fragment.class.isAssignableFrom(type) && top() instanceof FragmentActivity) {
            Fragment fragment = (Fragment) type.getConstructor().newInstance();
            fragment.setArguments(extras);
            int container = app.getResources().getIdentifier("container", "id", app.getPackageName());
            ((FragmentActivity) top()).getSupportFragmentManager().beginTransaction()
                    .replace(container, fragment).addToBackStack(null).commit();
        } else {
            System.out.println("* not an activity, nor a fragment for " + top().getClass().getSimpleName() + ": " + words[0]);
        }
    }

    /** Taps the first target whose label is the text, else the first that contains it. */
    private void tap(String text) {
        for (boolean exact : new boolean[] {true, false}) {
            for (Target t : text.isEmpty() ? new ArrayList<Target>() : targets) {
                if (exact ? t.label.equalsIgnoreCase(text) : t.label.toLowerCase().contains(text.toLowerCase())) {
                    t.tap.run();
                    return;
                }
            }
        }
        System.out.println("* nothing to tap: " + text);
    }

    /** A finger on the middle of the view's visible part: down and up, through the window as a touch arrives. */
    private void touch(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, r.exactCenterX(), r.exactCenterY(), 0);
            List<Dialog> open = dialogs();
            if (open.isEmpty()) {
                top().dispatchTouchEvent(e);
            } else {
                open.get(open.size() - 1).dispatchTouchEvent(e);
            }
            e.recycle();
        }
    }

    /** type &lt;field&gt; &lt;text&gt;: the field by number, by its hint (the longest that fits), or "quoted hint". */
    private void type(String arg) {
        EditText field = null;
        String rest = arg;
        String[] words = arg.split("\\s+", 2);
        if (arg.startsWith("\"") && arg.indexOf('"', 1) > 0) {
            String hint = arg.substring(1, arg.indexOf('"', 1));
            rest = arg.substring(arg.indexOf('"', 1) + 1);
            for (EditText f : fields) {
                if (field == null && text(f.getHint()).equalsIgnoreCase(hint)) {
                    field = f;
                }
            }
        } else if (words[0].matches("\\d+") && Integer.parseInt(words[0]) - 1 < fields.size()) {
            field = fields.get(Integer.parseInt(words[0]) - 1);
            rest = words.length > 1 ? words[1] : "";
        } else {
            for (EditText f : fields) {
                String hint = text(f.getHint());
                boolean fits = !hint.isEmpty() && (arg.equalsIgnoreCase(hint)
                        || arg.toLowerCase().startsWith(hint.toLowerCase() + " "));
                if (fits && (field == null || hint.length() > text(field.getHint()).length())) {
                    field = f;
                    rest = arg.substring(hint.length());
                }
            }
        }
        if (field == null) {
            System.out.println("* no field: " + arg);
            return;
        }
        field.requestFocus();
        field.setText(rest.trim());
        field.setSelection(field.getText().length());
    }

    /** A pull on the list: the refresh spinner shows and the layout's listener hears it, as at the end of a pull. */
    private void refresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) find(top().getWindow().getDecorView(),
                v -> v instanceof SwipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        if (layout == null || !layout.isEnabled() || listener.get(layout) == null) {
            System.out.println("* nothing to refresh here");
            return;
        }
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Scrolls the first list (else scroll view) that can go further down to its end, a screen at a time. */
    private void scroll() throws Exception {
        View root = top().getWindow().getDecorView();
        View list = find(root, v -> (v instanceof RecyclerView || v instanceof AbsListView)
                && v.canScrollVertically(1));
        if (list == null) {
            list = find(root, v -> (v instanceof ScrollView || v instanceof NestedScrollView)
                    && v.canScrollVertically(1));
        }
        if (list == null) {
            System.out.println("* nothing to scroll");
            return;
        }
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(list.getHeight());
            } else {
                list.scrollBy(0, list.getHeight());
            }
            tick();
        }
    }

    /** The first shown view, in screen order, that fits. */
    private static View find(View v, Predicate<View> fits) {
        if (!shown(v) || fits.test(v)) {
            return shown(v) ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), fits);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the top activity and the dialogs over it into a PNG file. */
    private void screenshot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Nothing draws the screen until now: a first draw starts the drawables' animations, which then run out.
        decor.draw(canvas);
        for (int i = 0; i < 25; i++) {
            tick();
        }
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            // Each dialog is dimmed with a fixed alpha and centred, whatever its window's dim
            // amount and gravity, which Android uses to dim and place it.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("* screenshot " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
