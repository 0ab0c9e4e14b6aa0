package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: plays the host's part only. It finds the launcher activity
 * from the manifest's MAIN/LAUNCHER intent filter, runs it, lets the main looper run, follows each
 * activity that it starts, and for each screen prints the activity and the dialog or sheet on top
 * and writes a PNG of the screen under target/start/.
 *
 * Host options (system properties): start.wifi=true (Wi-Fi connected), start.wifiAddress=IP (the
 * phone's Wi-Fi address), start.termsAccepted=true (the app's stored preference),
 * start.permissionGranted=true (storage read granted), start.seconds=N (how long to run, default 20).
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        run(Integer.getInteger("start.seconds", 20));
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

        List<String> screens = new ArrayList<>();
        Activity current = open(launch, screens);
        String shown = "";
        for (int step = 0; step < seconds * 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && isActivity(app, next)) {
                current = open(next, screens);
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
        return screens;
    }

    private static boolean isActivity(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, List<String> screens) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** The host's part: network, stored preference and granted permission, as the options ask. */
    static void applyHostOptions(Application app) throws Exception {
        if (Boolean.getBoolean("start.wifi")) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(wifi);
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
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }
}
