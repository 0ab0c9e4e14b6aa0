/*
 * Drives the documents screen under Robolectric. Each test opens StorageActivity through its
 * intent, answers the file picker with content Uris from the PickedFiles provider, and polls with
 * the main looper running while conversion and database work go on in the background. setUp clears
 * the documents table, starts a converter server whose URL is saved into the remote configuration,
 * turns Wi-Fi on, and writes a two-page PDF and a short text file; only tests that need a device
 * call connectTv. Results are checked through the app folder on external storage, the static
 * AppState fields, the database rows and what the TV server received.
 */
package document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.google.gson.Gson;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.ImagePlayerActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModelDB;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;
import com.valvovia.smartremote.remotecontrol.cast.service.ConnectionService;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import start.AppStart;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import database.MediaDatabase;
import standin.converter.ConverterServer;
import standin.tv.StandInTv;

/**
 * The Documents screen (StorageActivity with DocumentFragment, as the Content tab opens it):
 * documents picked through the system picker are converted by the stand-in converter into page
 * images and cast to a stand-in TV on 127.0.0.51.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    private static final String TV_ADDRESS = "127.0.0.51";

    /**
     * Robolectric's application for the current test, used as the context for the database, prefs,
     * services and files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ConverterServer converter;
    private StandInTv tv;
    /**
     * Only the first test sets this; tearDown destroys it when present.
     */
    private ServiceController<ConnectionService> service;
    /**
     * Source files in the picker folder; setUp writes them anew for each test, and some tests
     * overwrite the text before picking it.
     */
    private File pdf;
    private File text;

    @Before
    public void setUp() throws Exception {
        // The database helper is one per process, so rows from earlier tests are still there.
        MediaDatabase.getInstance(app).getWritableDatabase().delete("documents", null, null);
        // Port 0 goes to the converter, and the URL read back after start is what gets saved, so
        // the app reaches the port the converter actually opened.
        converter = new ConverterServer(0, "/convert");
        converter.start();
        saveConverterUrl(converter.getUrl());
        setWifi(true);
        // PickedFiles serves files from this cache folder, and the provider is registered before
        // any pick builds a Uri for it.
        PickedFiles.folder = new File(app.getCacheDir(), "picked");
        PickedFiles.folder.mkdirs();
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        pdf = twoPagePdf(new File(PickedFiles.folder, "report.pdf"));
        text = new File(PickedFiles.folder, "notes.txt");
        Files.write(text.toPath(), "Shopping list\nmilk\nbread\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Each server is stopped only if it was created; the failed-conversion test stops the
        // converter itself and nulls the field, so it is not stopped twice.
        if (converter != null) converter.stop();
        if (service != null) service.destroy();
        if (tv != null) tv.stop();
        // AppState fields are static and outlive the activity, so clearing them keeps a device or
        // a page list from leaking into the next test.
        AppState.connectedDevice = null;
        AppState.mediaList = null;
    }

    @Test
    public void addingADocumentConvertsItsPagesSavesItAndCastsTheFirstPage() throws Exception {
        connectTv();
        // Taken before the screen opens, so the saved row's timestamp can be checked as no older
        // than the pick.
        long before = System.currentTimeMillis();
        StorageActivity activity = openDocuments();

        pick(activity, pdf);

        // With a TV already connected, the pick alone opens the player, with no tap on the row.
        Intent player = waitForStartedActivity(activity);
        assertEquals(ImagePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("DOCUMENTS", false));
        assertEquals(0, player.getIntExtra("position", -1));
        // The page folder is named from the file name with the dot turned into an underscore:
        // report.pdf gives report_pdf.
        File pages = new File(appFolder(), "report_pdf");
        assertEquals(Arrays.asList("page_1.jpg", "page_2.jpg"), sorted(pages.list()));
        assertEquals(2, AppState.mediaList.size());
        for (MediaModel page : AppState.mediaList) {
            assertEquals(pages, new File(page.getMedia_path()).getParentFile());
            assertEquals("jpg", page.getMedia_mime_type());
        }
        MediaModelDB saved = MediaDatabase.getInstance(app).getAll().get(0);
        assertEquals("report.pdf", saved.getMedia_name());
        // The row points at a copy in the app folder, not at the picked file, and the byte
        // comparison below proves that the copy is whole.
        assertEquals(new File(appFolder(), "report.pdf").getPath(), saved.getMedia_path());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(saved.getMedia_path()).toPath()));
        assertEquals(4, saved.getMedia_type());
        assertTrue(saved.getTimeStamp() >= before);
        assertNotNull(row(activity, "report.pdf"));

        // The player, with the casting service the app starts, shows the first page on the TV.
        Intent casting = new Intent(app, ConnectionService.class);
        // Registering the created service's binder for this intent lets the player's bindService
        // reach the same service instance.
        service = Robolectric.buildService(ConnectionService.class, casting).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(casting,
                new ComponentName(app, ConnectionService.class), service.get().onBind(casting));
        Robolectric.buildActivity(ImagePlayerActivity.class, player).setup();
        // The expected fetch line holds the page path under the app folder, the page file's byte
        // length and its MIME type.
        String fetched = "/report_pdf/page_1.jpg " + new File(pages, "page_1.jpg").length() + " bytes image/jpeg";
        // Only the show command is waited for; by then the fetch line is expected to be recorded
        // as well.
        waitFor(() -> tv.received().toString().contains("show image \"report.pdf\" image/jpeg"));
        assertTrue(tv.received().toString().contains(fetched));
    }

    @Test
    public void savedDocumentsAreListedAndATapCastsThePagesOrShowsTheDialogs() throws Exception {
        // 411 lines make the text long enough to come out as the 11 pages asserted at the end.
        Files.write(text.toPath(), "line\n".repeat(411).getBytes(StandardCharsets.UTF_8));
        StorageActivity adding = openDocuments();
        pick(adding, pdf);
        waitFor(() -> row(adding, "report.pdf") != null);
        pick(adding, text);
        waitFor(() -> row(adding, "notes.txt") != null);
        // No TV is connected here, so adding documents only saves them and starts no player.
        assertNull(shadowOf(adding).getNextStartedActivity());

        // A fresh activity, so the rows come from the database load and not from the adapter of
        // the adding screen.
        StorageActivity activity = openDocuments();
        View pdfRow = row(activity, "report.pdf");
        View textRow = row(activity, "notes.txt");
        assertEquals("PDF", textOf(pdfRow, R.id.img_for_type_of_doc));
        assertEquals("File", textOf(textRow, R.id.img_for_type_of_doc));
        // Both documents were saved moments ago, so the relative time reads just now.
        assertEquals("just now", textOf(pdfRow, R.id.bucket_video_count));
        assertEquals("just now", textOf(textRow, R.id.bucket_video_count));

        // Without Wi-Fi, a tap opens the dialog that leads to the settings instead of casting.
        setWifi(false);
        textRow.performClick();
        assertNotNull(latestDialog().findViewById(R.id.dialogTextGoToSettings));

        // With Wi-Fi on but no connected device, the tap opens the device-search dialog and starts
        // nothing.
        setWifi(true);
        textRow.performClick();
        assertNotNull(latestDialog().findViewById(R.id.btnSearchDevice));
        assertNull(shadowOf(activity).getNextStartedActivity());

        connectTv();
        textRow.performClick();
        Intent player = waitForStartedActivity(activity);
        assertTrue(player.getBooleanExtra("DOCUMENTS", false));
        // The pages must come in page order, page_1 to page_11, and not in name order, where
        // page_10 would come before page_2.
        assertEquals(11, AppState.mediaList.size());
        for (int i = 0; i < 11; i++) {
            assertEquals(new File(appFolder(), "notes_txt/page_" + (i + 1) + ".jpg").getPath(), AppState.mediaList.get(i).getMedia_path());
        }
    }

    @Test
    public void deleteAsksThenRemovesTheDocumentAndShowsTheEmptyState() throws Exception {
        StorageActivity adding = openDocuments();
        pick(adding, text);
        waitFor(() -> row(adding, "notes.txt") != null);
        File letter = new File(PickedFiles.folder, "letter.doc");
        Files.write(letter.toPath(), "a letter".getBytes(StandardCharsets.UTF_8));
        pick(adding, letter);
        waitFor(() -> row(adding, "letter.doc") != null);
        // Both the copy and its page folder exist before the delete, so their later absence shows
        // that the delete removed both.
        File copy = new File(appFolder(), "notes.txt");
        File pages = new File(appFolder(), "notes_txt");
        assertTrue(copy.exists() && pages.isDirectory());

        StorageActivity activity = openDocuments();
        // The delete control is the row's bucket_audio_duration view; answering No must leave both
        // rows in the database.
        row(activity, "notes.txt").findViewById(R.id.bucket_audio_duration).performClick();
        latestDialog().findViewById(R.id.btnNo).performClick();
        idle();
        assertEquals(2, MediaDatabase.getInstance(app).getAll().size());

        // Yes twice, before the first delete is through: the other document stays.
        View delete = row(activity, "notes.txt").findViewById(R.id.bucket_audio_duration);
        // Both clicks use the view captured before the first delete, and the looper is not idled
        // in between, so the second Yes lands while the first delete is still running.
        for (int i = 0; i < 2; i++) {
            delete.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        }
        waitFor(() -> row(activity, "notes.txt") == null);
        assertNotNull(row(activity, "letter.doc"));
        assertTrue(new File(appFolder(), "letter.doc").exists());

        row(activity, "letter.doc").findViewById(R.id.bucket_audio_duration).performClick();
        latestDialog().findViewById(R.id.btnYes).performClick();
        // Once the last row is gone, the empty-state layout shows and the list is hidden.
        waitFor(() -> activity.findViewById(R.id.linear_no_media).getVisibility() == View.VISIBLE);
        assertTrue(MediaDatabase.getInstance(app).getAll().isEmpty());
        assertFalse(copy.exists() || pages.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals("No documents found", ((TextView) activity.findViewById(R.id.txt_not_media_found)).getText().toString());
    }

    @Test
    public void aFailedConversionStillSavesTheDocumentAndCastsNothing() throws Exception {
        connectTv();
        File letter = new File(PickedFiles.folder, "letter.doc");
        Files.write(letter.toPath(), "not a format the converter takes".getBytes(StandardCharsets.UTF_8));
        StorageActivity activity = openDocuments();

        // A picked file that can't be read is neither converted nor saved.
        pick(activity, new File(PickedFiles.folder, "gone.pdf"));
        pick(activity, letter);
        waitFor(() -> row(activity, "letter.doc") != null);

        // With the converter stopped, converting the PDF fails too, yet its row still appears;
        // nulling the field keeps tearDown from stopping the converter again.
        converter.stop();
        converter = null;
        pick(activity, pdf);
        waitFor(() -> row(activity, "report.pdf") != null);

        // Any dialog shown during conversion must be closed, and neither failure opens the player.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two rows, letter.doc and report.pdf; gone.pdf was never saved.
        assertEquals(2, MediaDatabase.getInstance(app).getAll().size());
        // Failed conversions leave no page folders behind.
        assertFalse(new File(appFolder(), "letter_doc").exists());
        assertFalse(new File(appFolder(), "report_pdf").exists());
        assertEquals("Word", textOf(row(activity, "letter.doc"), R.id.img_for_type_of_doc));
    }

    @Test
    public void savedDocumentsAreListedOnceHoweverOftenTheScreenResumesAndNotAfterItIsLeft() throws Exception {
        MediaModelDB saved = new MediaModelDB();
        saved.setMedia_name("notes.txt");
        saved.setMedia_path(text.getPath());
        saved.setTimeStamp(System.currentTimeMillis());
        MediaDatabase.getInstance(app).insert(saved);
        // The background work waits until the test runs it: both loads start before either reads.
        List<Runnable> loads = new ArrayList<>();
        // Each background task is queued in this list instead of running, until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Intent intent = StorageActivity.createIntent(app, app.getString(R.string.menu_documents), "Documents");
        ActivityController<StorageActivity> screen = Robolectric.buildActivity(StorageActivity.class, intent).setup();
        // The pause and resume start a second load while the first is still queued; a single row
        // shows that the two loads do not list the document twice.
        screen.pause().resume();
        loads.forEach(Runnable::run);
        loads.clear();
        idle();
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The loads queued by these resumes run after the activity is destroyed, and running them
        // and idling must throw nothing.
        screen.pause().resume().pause().stop().destroy();
        loads.forEach(Runnable::run);
        idle();
    }

    // ---- the host's part and the stand-ins ----

    /** The configuration as the splash saves it, pointing the conversion at the stand-in. */
    private static void saveConverterUrl(String url) {
        // Only the primary API field is set; the rest of the JSON is whatever Gson writes for a
        // new RemoteModel.
        RemoteModel model = new RemoteModel();
        model.setExternalPrimaryAPI(url);
        MyApplication.Companion.getApplicationInstance().getPrefs().setRemoteConfig(new Gson().toJson(model));
    }

    /** Wi-Fi on or off; the phone's Wi-Fi address is this machine, where the TV fetches the pages. */
    private void setWifi(boolean connected) throws Exception {
        // The address below is set whether Wi-Fi is turned on or off.
        AppStart.setWifi(app, connected);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** A TV connected through the castsdk replacement, as the app leaves it after connecting. */
    private void connectTv() throws Exception {
        tv = new StandInTv("--name", "Samsung Living", "--address", TV_ADDRESS);
        tv.start();
        // Connecting completes in the background, so the device is put into AppState only after
        // isConnected turns true.
        ConnectableDevice device = ConnectableDevice.createFromConfigString(TV_ADDRESS, "Samsung Living", "StandIn", "ST-1");
        device.connect();
        waitFor(device::isConnected);
        AppState.connectedDevice = device;
    }

    /**
     * Builds a real two-page PDF with PDFBox, each page with one line of 24-point Helvetica text,
     * so the converter has two pages to render.
     */
    private static File twoPagePdf(File file) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= 2; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    content.newLineAtOffset(72, 700);
                    content.showText("Report page " + i);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    // ---- driving the screen ----

    private StorageActivity openDocuments() throws Exception {
        // setup runs create, start and resume, and the idle lets the first list load post its
        // results.
        Intent intent = StorageActivity.createIntent(app, app.getString(R.string.menu_documents), "Documents");
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The pick control, then the system picker's answer: the file's content Uri. */
    private void pick(StorageActivity activity, File file) {
        // The click must start the system open-document picker for PDF, Word and text types; the
        // next line takes that start off the plain queue too, so a later waitForStartedActivity
        // does not see it.
        activity.findViewById(R.id.pick_file_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picker.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(Arrays.asList(picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
                .containsAll(Arrays.asList("application/pdf", "application/msword", "text/*")));
        // Delivers RESULT_OK with the provider Uri, as the picker would, so the app reads the file
        // through the content resolver.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(file)));
    }

    private File appFolder() {
        // The first external files dir plus the app name: the folder expected to hold the copies
        // and the page folders.
        return new File(app.getExternalFilesDirs(null)[0], app.getString(R.string.app_name));
    }

    /**
     * Looks only at the children the list has laid out, matching on the name view, and returns
     * null when none matches.
     */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(textOf(list.getChildAt(i), R.id.bucket_folder_name))) return list.getChildAt(i);
        }
        return null;
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Dialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is still showing.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // The wait peeks so as not to use up the intent, and the call after it takes the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> sorted(String[] names) {
        // Sorts the array in place, since File.list gives no order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static void idle() {
        // The main looper is paused; advancing its clock 20 ms runs posted callbacks and the
        // delayed ones that fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper while background work (conversion, database) goes on; 10 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 passes, each with an idle and a 20 ms real sleep, which is 10 s of sleep; background
        // threads move on real time while the looper only moves on its own clock.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
