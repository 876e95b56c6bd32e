package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Plays the device's part for the app under Robolectric: launches the launcher activity, runs the
 * main looper and background work until idle, taps, types, goes back, prints the screen and hands
 * data messages to the app's messaging service. Intents for other apps are printed, not run; the
 * browser's part is played on command (`browser`): the page it was asked to open is loaded, its
 * form is filled in and posted, and a redirect to the app's own address is handed to the app. The
 * notifications the app posts are printed, as the status bar shows them.
 */
public class Device {

    private final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    private final StringBuilder out = new StringBuilder();
    private int toasts;
    /** The notifications the app posted that were printed. */
    private final Set<Notification> notified = new HashSet<>();
    /** Background work running now (all of the app's background work goes through RxJava's schedulers). */
    private static final AtomicInteger running = new AtomicInteger();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    /** The web browser app: a package that opens http and https pages; its page and that page's HTML once loaded. */
    private static final String BROWSER = "web.browser";
    private String pageUrl, pageHtml;
    /** Asked to clear the activities above an open one and to keep it (single top), the open one takes the intent. */
    private static final int CLEAR_TO_TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    public Device(Application app) {
        this.app = app;
        // Robolectric's default network has no internet capability, which the app checks before each call.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The phone is on Wi-Fi: the troubleshooting's network check asks for a Wi-Fi, cellular or VPN link.
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The rider allows what the app asks for: the permissions its manifest declares are granted.
        try {
            String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (declared != null) shadowOf(app).grantPermissions(declared);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A web browser is installed: it opens http and https pages (the browser command plays its part).
        PackageInfo browser = new PackageInfo();
        browser.packageName = BROWSER;
        browser.versionName = "1.0";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = BROWSER;
        browser.signatures = new Signature[]{new Signature(new byte[]{1})};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName page = new ComponentName(BROWSER, BROWSER + ".Page");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, web);
        // The rider's bike on Bluetooth: a stand-in that answers the app's Bluetooth kit.
        gatt.BleClient.setClientFactory(context -> new Bike());
        RxJavaPlugins.setScheduleHandler(task -> () -> {
            running.incrementAndGet();
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Starts the launcher activity the way the launcher does. */
    public String launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, null);
        idle();
        return flush();
    }

    /** Runs one command line; returns what it printed. */
    public String command(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 3);
        switch (parts[0]) {
            case "tap": tap(line.trim().substring(4).trim()); break;
            case "type": type(parts[1], parts.length > 2 ? parts[2] : ""); break;
            case "back": back(); break;
            case "scroll": scroll(parts[1]); break;
            case "push": push(line.trim().substring(4).trim()); break;
            case "shot": shot(parts[1]); break;
            case "screen": break;
            case "location": location(parts[1], parts[2]); break;
            case "wait": waitFor(Double.parseDouble(parts[1])); break;
            case "browser": browser(line.trim().substring(7).trim()); break;
            case "": return "";
            default: out.append("unknown command: ").append(parts[0]).append('\n'); return flush();
        }
        idle();
        return flush();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public void tap(String target) {
        String[] place = target.split("\\s+");
        if (place.length == 3 && find(place[0]) instanceof MapView) {
            tapMap((MapView) find(place[0]), Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            return;
        }
        View view = find(target);
        if (view == null) throw new IllegalArgumentException("nothing to tap: " + target);
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        // A disabled view takes the touch without a click, as on a phone.
        if (!view.isEnabled() || !clickable.isEnabled()) return;
        if (!clickable.performClick()) view.performClick();
    }

    /** Taps a map where it shows this place (latitude, longitude). */
    public void tapMap(MapView map, double latitude, double longitude) {
        ScreenCoordinate pixel = map.getMapboxMap().pixelForCoordinate(Point.fromLngLat(longitude, latitude));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, (float) pixel.getX(), (float) pixel.getY(), 0);
            map.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public void type(String idName, String text) {
        View view = find(idName);
        if (pick(view, text)) return;
        if (!(view instanceof TextView)) throw new IllegalArgumentException("no text field: " + idName);
        view.requestFocus();
        ((TextView) view).setText(text);
    }

    /** In a spinner (the view or one inside it) the rider picks the entry with this text from its list. */
    private boolean pick(View view, String text) {
        if (view instanceof AbsSpinner) {
            AbsSpinner spinner = (AbsSpinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (String.valueOf(spinner.getItemAtPosition(i)).equalsIgnoreCase(text)) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            throw new IllegalArgumentException("no entry: " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (pick(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Swipes a view's content up by one screen of it (a list shows its next rows). */
    public void scroll(String idName) {
        View view = find(idName);
        if (view == null) throw new IllegalArgumentException("nothing to scroll: " + idName);
        view.scrollBy(0, view.getHeight());
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else if (current() != null) current().onBackPressed();
    }

    /** Hands a data message to the app's messaging service, as Firebase would deliver it. */
    public void push(String pairs) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("device@fcm");
        for (String pair : pairs.split("\\s+")) {
            int eq = pair.indexOf('=');
            if (eq > 0) message.addData(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) throw new IllegalStateException("no messaging service in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Service service = Robolectric.setupService(type);
        type.getMethod("onMessageReceived", RemoteMessage.class).invoke(service, message.build());
    }

    /** The phone is at this place: location permission is granted and GPS reports the fix. */
    public void location(String latitude, String longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latitude));
        fix.setLongitude(Double.parseDouble(longitude));
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The browser's part on the page it opened: `cancel` closes it; else the e-mail and password typed into its form, which is sent. */
    public void browser(String typed) throws Exception {
        if (pageUrl == null) throw new IllegalStateException("no page open in the browser");
        String[] words = typed.split("\\s+");
        if (words[0].equals("cancel")) {
            pageUrl = pageHtml = null;
            out.append("-- browser closed\n");
            // The app's activity under the browser comes back to the front.
            if (!stack.isEmpty()) stack.peek().pause().stop().restart().resume();
            return;
        }
        if (pageHtml == null) load(pageUrl, null);
        if (pageHtml == null) return;
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(pageHtml);
        if (!form.find()) throw new IllegalStateException("no form on the page");
        StringBuilder fields = new StringBuilder();
        Matcher input = Pattern.compile("<input([^>]*)>").matcher(pageHtml);
        while (input.find()) {
            String name = attribute(input.group(1), "name"), type = attribute(input.group(1), "type"), value = attribute(input.group(1), "value");
            if (name == null) continue;
            if ("email".equals(type)) value = words[0];
            if ("password".equals(type)) value = words.length > 1 ? words[1] : "";
            fields.append(fields.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        load(URI.create(pageUrl).resolve(form.group(1)).toString(), fields.toString());
    }

    /** Loads a page (posting a form if given) and follows its redirects; a redirect to an address that is no web page is handed to the app that takes it. */
    private void load(String url, String form) throws Exception {
        while (true) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (status / 100 == 3 && location != null) {
                String next = URI.create(url).resolve(location).toString();
                connection.disconnect();
                if (!next.startsWith("http:") && !next.startsWith("https:")) {
                    pageUrl = pageHtml = null;
                    out.append("-- browser opens ").append(next).append('\n');
                    app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(next)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                url = next;
                form = null;
                continue;
            }
            try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                pageHtml = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
            pageUrl = url;
            out.append("-- browser page: ").append(unescape(pageHtml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim())).append('\n');
            return;
        }
    }

    private static String attribute(String tag, String name) {
        Matcher value = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
        return value.find() ? unescape(value.group(1)) : null;
    }

    private static String unescape(String html) {
        return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    public void shot(String file) throws Exception {
        View root = topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.append("saved ").append(file).append('\n');
    }

    /** Runs the main looper and background work for the given seconds of real time (work that takes that long, such as a Bluetooth search). */
    public void waitFor(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            followActivities();
            followServices();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper, with its clock following real time, until nothing has run for a while. */
    public void idle() {
        long deadline = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || running.get() > 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= followActivities();
            busy |= followServices();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts activities that the app asked for, finishes those that finished; true if anything changed. */
    private boolean followActivities() {
        boolean changed = false;
        Activity top = current();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; top = current()) {
            changed = true;
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction()) && forResult != null) {
                // The system asks the rider to switch Bluetooth on; the rider allows it.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                shadowOf(top).receiveResult(next, Activity.RESULT_OK, null);
                out.append("-- Bluetooth switched on\n");
                return true;
            }
            Activity child = start(next, top);
            if (child != null && forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                requests.put(child, forResult);
            }
            // An activity that hands on at once (finishes in onCreate, passing the intent to an open one) is followed to that one first.
            Intent after = shadowOf(app).peekNextStartedActivity();
            if (child == null || !child.isFinishing() || after == null || (after.getFlags() & CLEAR_TO_TOP) != CLEAR_TO_TOP) break;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            changed = true;
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            ShadowActivity.IntentForResult request = requests.remove(finished);
            done.pause().stop().destroy();
            out.append("-- finished ").append(finished.getClass().getSimpleName()).append('\n');
            if (!stack.isEmpty()) {
                Activity back = stack.peek().get();
                if (request != null) {
                    shadowOf(back).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                stack.peek().restart().resume();
                out.append("-- back to ").append(back.getClass().getSimpleName()).append('\n');
            }
        }
        // One that finished beneath the top one (it finished and started another) is destroyed too, as on a phone.
        changed |= stack.removeIf(below -> {
            if (!below.get().isFinishing()) return false;
            requests.remove(below.get());
            below.destroy();
            out.append("-- finished ").append(below.get().getClass().getSimpleName()).append('\n');
            return true;
        });
        return changed;
    }

    /** Runs the services the app started (each start command in turn); those that stopped themselves go. */
    @SuppressWarnings("unchecked")
    private boolean followServices() {
        boolean changed = false;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric lists bindings with the starts; a bound service (Firebase's, by action) runs bound (robolectric.bindRealServices).
            if (next.getComponent() == null) continue;
            changed = true;
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(next).startCommand(0, ++serviceStarts);
        }
        changed |= services.values().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) return false;
            service.destroy();
            return true;
        });
        return changed;
    }

    private Activity start(Intent intent, Activity caller) {
        ComponentName component = intent.getComponent();
        List<ResolveInfo> own = app.getPackageManager().queryIntentActivities(intent, 0);
        String name = component != null ? component.getClassName() : own.isEmpty() ? null : own.get(0).activityInfo.name;
        Class<? extends Activity> type = activityClass(name);
        if (type == null) {
            out.append("-- intent for another app: ").append(describe(intent)).append('\n');
            if (!own.isEmpty() && BROWSER.equals(own.get(0).activityInfo.packageName) && intent.getData() != null) {
                pageUrl = intent.getData().toString();
                pageHtml = null;
            }
            return null;
        }
        // Asked to clear the activities above an open one and to keep it, the open one takes the intent (onNewIntent).
        ActivityController<? extends Activity> open = null;
        for (ActivityController<? extends Activity> controller : stack) {
            if (open == null && controller.get().getClass() == type && !controller.get().isFinishing()) open = controller;
        }
        if (open != null && (intent.getFlags() & CLEAR_TO_TOP) == CLEAR_TO_TOP) {
            boolean covered = stack.peek() != open;
            while (stack.peek() != open) {
                ActivityController<? extends Activity> above = stack.pop();
                requests.remove(above.get());
                above.pause().stop().destroy();
            }
            if (!covered) open.pause();
            open.newIntent(intent);
            if (covered) open.restart();
            open.resume();
            return open.get();
        }
        if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        out.append("-- started ").append(type.getSimpleName()).append('\n');
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(String name) {
        if (name == null) return null;
        try {
            Class<?> type = Class.forName(name);
            return Activity.class.isAssignableFrom(type) ? (Class<? extends Activity>) type : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    /** The dialog on top if one shows, else the current activity's window. */
    private View topWindow() {
        for (Dialog dialog : openDialogs()) return dialog.getWindow().getDecorView();
        if (current() == null) throw new IllegalStateException("no activity");
        return current().getWindow().getDecorView();
    }

    private List<Dialog> openDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        Activity top = current();
        if (top instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing()) dialogs.add(dialog);
                }
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && !dialogs.contains(latest)) dialogs.add(0, latest);
        return dialogs;
    }

    /** A visible view by id name, else by its exact text, else by text that contains the target. */
    public View find(String target) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : openDialogs()) roots.add(dialog.getWindow().getDecorView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        for (int pass = 0; pass < 3; pass++) {
            for (View root : roots) {
                View found = find(root, target, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View find(View view, String target, int pass) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (pass == 0 && target.equals(idName(view))) return view;
        if (pass > 0 && view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText());
            if (pass == 1 ? text.equalsIgnoreCase(target) : text.toLowerCase().contains(target.toLowerCase())) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Each visible view with an id or a text: id name, class, text. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Activity top = current();
        text.append("== ").append(top == null ? "no activity" : top.getClass().getSimpleName()).append('\n');
        List<Dialog> dialogs = openDialogs();
        for (Dialog dialog : dialogs) {
            text.append("[dialog]\n");
            print(dialog.getWindow().getDecorView(), 1, text);
        }
        if (top != null && dialogs.isEmpty()) print(top.getWindow().getDecorView(), 0, text);
        return text.toString();
    }

    private void print(View view, int depth, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String content = null;
        if (view instanceof TextView) {
            content = String.valueOf(((TextView) view).getText());
            if (view instanceof EditText && content.isEmpty() && ((EditText) view).getHint() != null) {
                content = "(hint: " + ((EditText) view).getHint() + ")";
            }
        }
        boolean show = (id != null && !id.startsWith("action_bar") && !"content".equals(id)) || (content != null && !content.isEmpty());
        if (show) {
            text.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (content != null) text.append(" \"").append(content.replace('\n', ' ')).append('"');
            if (view instanceof android.widget.CompoundButton) text.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            if (!view.isEnabled()) text.append(" (disabled)");
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), show ? depth + 1 : depth, text);
        }
    }

    private String flush() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // Each notification posted since, as the status bar shows it (a group's summary stands for the messages in it).
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (!notified.add(posted) || (posted.flags & Notification.FLAG_GROUP_SUMMARY) != 0) continue;
            out.append("-- notification: ").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE))
                .append(": ").append(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        String text = out.toString();
        out.setLength(0);
        return text;
    }
}
