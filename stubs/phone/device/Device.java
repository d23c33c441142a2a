/*
 * The device stand-in: Robolectric plays the phone and this class plays the Cocos2d-x engine,
 * which is not part of this project. It starts a plain HTTP stand-in for the game's servers on
 * 127.0.0.1 (plain-http traffic reaches it through the JVM's proxy settings), launches AppActivity
 * and reads the engine's calls from standard input, one a line:
 *   <fully qualified class> <method> [args...]   a static call, or one on the class's singleton
 *   result <requestCode> <resultCode> [key=value...]   an activity result for AppActivity
 *   uninstall <package>   removes an app from the phone (Google Play services is installed at boot)
 *   install <package>   installs that app on the phone
 *   tap <label> / type <text> / back   on the app's own activity that is open on top (see onScreen)
 *   push <registration|receive> [key=value...]   a GCM intent for GCMIntentService
 *   quit
 * After each line it prints what the app did: Log lines, toasts, activities started, notifications.
 */
package device;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telbetro.casual.Rat_Smash.GCMIntentService;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Device {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    ActivityController<AppActivity> app;
    final List<Object> received = Collections.synchronizedList(new ArrayList<>());
    final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
    Set<Thread> ownThreads;
    int logsShown, toastsShown;
    /** The app's own activities that it started, open over AppActivity, top first, and their request codes. */
    final Deque<ActivityController<? extends Activity>> open = new ArrayDeque<>();
    final Deque<Integer> requestCodes = new ArrayDeque<>();

    record Shown(String label, View view, int row) {} // row: of the ListView, or -1

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets status 200 and the body ok, whatever its method and path, and no
        // state is kept between requests.
        server.createContext("/", exchange -> {
            say("http " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These JVM proxy properties redirect only plain-http connections, so any https traffic
        // from the app never reaches this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ownThreads = Thread.getAllStackTraces().keySet();
        // Google Play services is added only as an installed package name with no code behind it,
        // which is enough for a package-presence availability check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.google.android.gms");
        app = Robolectric.buildActivity(AppActivity.class).setup();
        PlayStore.install(new PlayStore());
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("> " + line);
            try {
                handle(line.split("\\s+"));
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                say("error " + cause);
            }
            report();
        }
        app.pause().stop().destroy();
        server.stop(0);
    }

    void handle(String[] w) throws Exception {
        if (w[0].equals("install")) {
            shadowOf(app.get().getPackageManager()).addPackage(w[1]);
            return;
        }
        if (w[0].matches("tap|type|back")) {
            onScreen(w[0], String.join(" ", Arrays.asList(w).subList(1, w.length)));
            return;
        }
        if (w[0].equals("result")) {
            Intent data = new Intent();
            for (String pair : Arrays.asList(w).subList(3, w.length)) {
                String[] kv = pair.split("=", 2);
                data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
            shadowOf(app.get()).callOnActivityResult(Integer.parseInt(w[1]), Integer.parseInt(w[2]), data);
            return;
        }
        if (w[0].equals("uninstall")) {
            shadowOf(app.get().getPackageManager()).removePackage(w[1]);
            return;
        }
        if (w[0].equals("push")) {
            Intent push = new Intent("com.google.android.c2dm.intent." + w[1].toUpperCase());
            String key = null;
            for (String word : Arrays.asList(w).subList(2, w.length)) {
                String[] kv = word.split("=", 2);
                if (kv.length > 1) push.putExtra(key = kv[0], kv[1]);
                else push.putExtra(key, push.getStringExtra(key) + " " + word);
            }
            // The push reaches GCMIntentService by building the service and handing it the intent
            // directly, rather than arriving as a broadcast that a receiver passes on, as on a
            // phone.
            Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
            return;
        }
        Class<?> c = Class.forName(w[0]);
        List<String> args = Arrays.asList(w).subList(Math.min(2, w.length), w.length);
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(w.length > 1 ? w[1] : "")) continue;
            Object[] values = convert(m.getParameterTypes(), args);
            if (values == null) continue;
            Object target = Modifier.isStatic(m.getModifiers()) ? null : singleton(c);
            Object r = m.invoke(target, values);
            if (m.getReturnType() != void.class) say("returned " + r);
            return;
        }
        throw new IllegalArgumentException("no method " + (w.length > 1 ? w[1] : "") + " of " + c.getName() + " takes those arguments");
    }

    /** tap clicks the view or list row showing the label, type fills the text field, back closes the activity. */
    void onScreen(String action, String text) throws Exception {
        if (open.isEmpty()) throw new IllegalStateException("no screen of the app is open");
        if (action.equals("back")) {
            Activity closed = open.peek().get();
            closed.finish();
            open.pop().pause().stop().destroy();
            int code = requestCodes.pop(), result = shadowOf(closed).getResultCode();
            Intent data = shadowOf(closed).getResultIntent();
            Activity starter = open.isEmpty() ? app.get() : open.peek().get();
            say("closed " + closed.getClass().getSimpleName() + " result " + result + " " + data + " to " + starter.getClass().getSimpleName() + " request " + code);
            if (code >= 0) shadowOf(starter).callOnActivityResult(code, result, data);
            return;
        }
        for (Shown s : screen()) {
            if (action.equals("type") && s.view instanceof EditText e) e.setText(text);
            else if (!action.equals("tap") || !s.label.substring(s.label.indexOf(' ') + 1).equals(text)) continue;
            else if (s.row >= 0) ((ListView) s.view).performItemClick(null, s.row, s.row);
            else s.view.performClick();
            return;
        }
        throw new IllegalArgumentException("nothing to " + action + " on the screen");
    }

    /** The visible texts, buttons, fields and list rows of the top activity, in order. */
    List<Shown> screen() {
        List<Shown> out = new ArrayList<>();
        shown(open.peek().get().findViewById(android.R.id.content), out);
        return out;
    }

    static void shown(View v, List<Shown> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ListView l) for (int i = 0; i < l.getCount(); i++) out.add(new Shown("row " + l.getItemAtPosition(i), v, i));
        else if (v instanceof TextView t) out.add(new Shown((v instanceof EditText ? "field " : v instanceof Button ? "button " : "text ") + t.getText(), v, -1));
        else if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) shown(g.getChildAt(i), out);
    }

    static Object singleton(Class<?> c) throws Exception {
        for (String name : new String[] {"getInstance", "getIntance"}) {
            try {
                return c.getMethod(name).invoke(null);
            } catch (NoSuchMethodException e) {
                // try the other spelling
            }
        }
        throw new IllegalArgumentException(c.getName() + " has no singleton");
    }

    static boolean takesWord(Class<?> t) {
        return t == String.class || t.isPrimitive() || t == List.class || t == Bitmap.class || t.isEnum();
    }

    /** The words for each parameter, or null when they don't fit the parameters. */
    Object[] convert(Class<?>[] p, List<String> words) {
        int lastWord = -1;
        for (int i = 0; i < p.length; i++) if (takesWord(p[i])) lastWord = i;
        Object[] values = new Object[p.length];
        int k = 0;
        try {
            for (int i = 0; i < p.length; i++) {
                if (!takesWord(p[i])) {
                    values[i] = supply(p[i]);
                    continue;
                }
                if (k >= words.size()) return null;
                String s = words.get(k++);
                if (i == lastWord && p[i] == String.class) {
                    s = String.join(" ", words.subList(k - 1, words.size()));
                    k = words.size();
                }
                values[i] = value(p[i], s);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return k == words.size() ? values : null;
    }

    static Object value(Class<?> t, String s) {
        if (t.isEnum()) return Enum.valueOf((Class) t, s);
        if (t == int.class) return Integer.parseInt(s);
        if (t == long.class) return Long.parseLong(s);
        if (t == double.class) return Double.parseDouble(s);
        if (t == boolean.class) return Boolean.parseBoolean(s);
        if (t == List.class) return new ArrayList<>(Arrays.asList(s.split(",")));
        if (t == Bitmap.class) {
            String[] wh = s.split("x");
            return Bitmap.createBitmap(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Bitmap.Config.ARGB_8888);
        }
        return s.equals("\"\"") ? "" : s;
    }

    Object supply(Class<?> t) {
        if (t == Activity.class || t == Context.class) return app.get();
        if (t.isInterface()) {
            return Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] {t}, (proxy, m, a) -> {
                if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : t.getSimpleName();
                if (a != null) received.addAll(Arrays.asList(a));
                say("callback " + t.getSimpleName() + "." + m.getName() + (a == null ? "()" : Arrays.deepToString(a).replaceFirst("^\\[(.*)\\]$", "($1)")));
                return null;
            });
        }
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) if (t.isInstance(received.get(i))) return received.get(i);
        }
        throw new IllegalArgumentException("no " + t.getSimpleName() + " received yet");
    }

    /** Lets the main looper and the app's threads finish, then prints what the app did. */
    void report() throws Exception {
        // Time does not pass as on a phone: each round idles the main looper and checks for
        // runnable or blocked threads that were not running before setup. The loop stops after
        // three quiet rounds in a row or after 1000 rounds of 10 ms sleeps.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= !ownThreads.contains(t) && t != Thread.currentThread()
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            }
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (!item.tag.matches("LifecycleMonitor|OverlayConfig|WindowOnBackDispatcher")) say("log " + item.tag + ": " + item.msg);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            say("toast " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity activity = shadowOf(app.get());
        for (ShadowActivity.IntentForResult started; (started = activity.getNextStartedActivityForResult()) != null; ) {
            say("started " + started.intent.toUri(0) + " request " + started.requestCode);
            ComponentName c = started.intent.getComponent();
            // Only activities in the app's own package are built and opened. Screens of other
            // packages, such as a buy screen, are printed but never shown, so their results come
            // only from result lines.
            if (c != null && c.getPackageName().equals(app.get().getPackageName())) {
                open.push(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), started.intent).setup());
                requestCodes.push(started.requestCode);
            }
        }
        for (Intent s; (s = shadowOf(app.get().getApplication()).getNextStartedService()) != null; ) {
            say("service " + s.toUri(0));
        }
        NotificationManager nm = (NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (shown.add(n)) {
                say("notification " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT)
                        + " opens " + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
            }
        }
        if (!open.isEmpty()) {
            say("screen " + open.peek().get().getClass().getSimpleName() + ": " + open.peek().get().getTitle());
            for (Shown s : screen()) say("  " + s.label);
        }
    }

    static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
