package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.config.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start under Robolectric: plays the host's part only. It finds the launcher activity
 * from the manifest's MAIN/LAUNCHER intent filter, runs it, lets the main looper run, follows each
 * activity that it starts, and for each screen prints the activity and the dialog or sheet on top
 * and writes a PNG of the screen under target/start/.
 *
 * Host options (system properties): start.wifi=true (Wi-Fi connected), start.wifiAddress=IP (the
 * phone's Wi-Fi address), start.termsAccepted=true (the app's stored preference),
 * start.permissionGranted=true (storage read granted), start.seconds=N (how long to run, default 20),
 * start.config=FILE (the configuration-server stand-in serves FILE to the app during the run).
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String config = System.getProperty("start.config");
        ConfigServer server = config == null ? null : serveConfig(new File(config));
        try {
            run(Integer.getInteger("start.seconds", 20));
        } finally {
            if (server != null) server.stop();
        }
    }

    /**
     * Starts the configuration-server stand-in on 127.0.0.1:443 serving the given JSON file. Its
     * certificate goes to the trust store the JVM is given (javax.net.ssl.trustStore, see the pom's
     * argLine, which also maps the app's host names to 127.0.0.1).
     */
    public static ConfigServer serveConfig(File json) throws Exception {
        File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
        ConfigServer server = new ConfigServer(json, dir, 443);
        server.start();
        return server;
    }

    /** Runs the app for the given seconds of main-looper time; returns the screens it showed. */
    public static List<String> run(int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        applyHostOptions(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        launch.setClassName(app, found.get(0).activityInfo.name);

        Map<String, Service> services = createServices(app);
        List<String> screens = new ArrayList<>();
        Activity current = open(launch, services);
        String shown = "";
        for (int step = 0; step < seconds * 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
            deliverStarts(services);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && isActivity(app, next)) {
                current = open(next, services);
                shown = "";
            }
            String state = describe(current);
            if (!state.equals(shown)) {
                shown = state;
                screens.add(state);
                System.out.println("screen: " + state);
                snapshot(current, screens.size());
            }
        }
        snapshot(current, screens.size() + 1);
        return screens;
    }

    /**
     * The system's part for the app's services (Robolectric starts and binds none): each service of
     * the manifest is created, the binder it gives is handed to whoever binds it, and each start the
     * app asks for reaches its onStartCommand (see run).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Service> createServices(Application app) throws Exception {
        Map<String, Service> services = new HashMap<>();
        for (ServiceInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if ("android.permission.BIND_JOB_SERVICE".equals(info.permission)) continue;
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), intent).create().get();
            services.put(info.name, service);
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, info.name), binder);
            }
        }
        return services;
    }

    private static boolean isActivity(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Creates the activity, delivers the service starts it asked for, then shows it, as the system does. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, Map<String, Service> services) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        deliverStarts(services);
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static void deliverStarts(Map<String, Service> services) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Service service = services.get(started.getComponent().getClassName());
            if (service != null) service.onStartCommand(started, 0, 1);
        }
    }

    /** The activity's name, with the dialog or bottom sheet on top of it if any. */
    static String describe(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (activity.isFinishing()) return name + " (finished)";
        if (activity instanceof AppCompatActivity) {
            for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    return name + " + " + f.getClass().getSimpleName();
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return name + " + dialog " + layoutName(dialog);
        }
        return name;
    }

    /** The dialog named by the first view id in it (its layout's own ids tell which one it is). */
    private static String layoutName(Dialog dialog) {
        View content = dialog.findViewById(android.R.id.content);
        String id = content == null ? null : firstId(content);
        return id == null ? dialog.getClass().getSimpleName() : "with " + id;
    }

    private static String firstId(View view) {
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String id = firstId(((ViewGroup) view).getChildAt(i));
                if (id != null) return id;
            }
        }
        return null;
    }

    private static void snapshot(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            root = dialog.getWindow().getDecorView();
        }
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The host's Wi-Fi network, connected or not, as the app reads it (the Wi-Fi network info). */
    public static void setWifi(Application app, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** The host's part: network, stored preference and granted permission, as the options ask. */
    static void applyHostOptions(Application app) throws Exception {
        if (Boolean.getBoolean("start.wifi")) {
            setWifi(app, true);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(true);
            String address = System.getProperty("start.wifiAddress", "127.0.0.1");
            byte[] b = InetAddress.getByName(address).getAddress();
            WifiInfo info = wm.getConnectionInfo();
            shadowOf(info).setInetAddress(InetAddress.getByAddress(b));
            shadowOf(wm).setConnectionInfo(info);
        }
        if (Boolean.getBoolean("start.termsAccepted")) {
            new AppPreferences(app).setAcceptTerms(true);
        }
        if (Boolean.getBoolean("start.permissionGranted")) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        }
    }
}
