/*
 * Checks the Content tab's media screens against the media rows Phone sets up, with Phone.setUp
 * and Phone.tearDown run around each test. Screens are opened through Phone's helpers, and the
 * checks read back what the list shows through names, row and text. They cover the order and
 * counts rows show, how sorting, searching and layout switches change them, and what is shown when
 * there is no media.
 */
package media;

import static media.Phone.app;
import static media.Phone.latestDialog;
import static media.Phone.names;
import static media.Phone.open;
import static media.Phone.openRow;
import static media.Phone.row;
import static media.Phone.text;
import static media.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio.AudioFragment;
import app.audio.DocumentFragment;
import app.audio.ImageFragment;
import app.audio.VideoFragment;

/**
 * The Content tab and the media screens it opens, on the phone's media rows made in Phone (on a
 * screen tall enough to show every row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MediaBrowsingTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @After
    public void tearDown() {
        Phone.tearDown();
    }

    @Test
    public void contentTilesOpenTheirMediaScreens() throws Exception {
        RemoteHomeActivity home = Phone.start(RemoteHomeActivity.class, new Intent(app, RemoteHomeActivity.class));
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(4).select();
        waitFor(() -> home.findViewById(R.id.dashGrid) != null && ((GridView) home.findViewById(R.id.dashGrid)).getChildCount() == 4);
        GridView tiles = home.findViewById(R.id.dashGrid);
        // Tile order is images, videos, audio, documents. Each tile must start a StorageActivity
        // whose title and fragment match that position.
        List<Class<?>> fragments = Arrays.asList(ImageFragment.class, VideoFragment.class, AudioFragment.class, DocumentFragment.class);
        int[] titles = {R.string.menu_images, R.string.menu_videos, R.string.menu_audios, R.string.menu_documents};
        for (int i = 0; i < 4; i++) {
            tiles.getChildAt(i).findViewById(R.id.image_for_dash).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(StorageActivity.class.getName(), intent.getComponent().getClassName());
            // The started screen is launched from the same intent the tile sent, so its extras
            // decide the title and fragment.
            StorageActivity screen = Phone.start(StorageActivity.class, intent);
            Phone.idle();
            assertEquals(app.getString(titles[i]), screen.getViewBinding().titleText.getText().toString());
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(fragments.get(i), shown.getClass());
        }
    }

    @Test
    public void imagesShowTheAlbumsWithCountsThenAnAlbumsImagesAndBack() throws Exception {
        StorageActivity screen = open("Images", R.string.menu_images);
        assertEquals("3", text(row(screen, "Camera"), R.id.bucket_video_count));
        assertEquals("1", text(row(screen, "Screenshots"), R.id.bucket_video_count));
        // Every cursor the media source handed out during loading has been closed.
        assertTrue(PhoneMedia.served.stream().allMatch(Cursor::isClosed));

        openRow(screen, "Camera", "cat.jpg");
        // The default order is date descending, as the sort test confirms, so cat.jpg leads.
        assertEquals(Arrays.asList("cat.jpg", "beach.jpg", "dog.jpg"), names(screen));
        assertEquals("Camera", screen.getViewBinding().titleText.getText().toString());

        // Back from an album returns to the album list and restores the "Images" title.
        screen.onBackPressed();
        waitFor(() -> names(screen).contains("Screenshots"));
        assertEquals("Images", screen.getViewBinding().titleText.getText().toString());

        // With the media cleared, the list, search bar and progress view are all hidden, and only
        // the no-images message shows.
        PhoneMedia.clear();
        StorageActivity empty = open("Images", R.string.menu_images);
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());
        assertEquals("No images found", text(empty.findViewById(R.id.linear_no_media), R.id.txt_not_media_found));
        assertEquals(View.GONE, empty.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(View.GONE, empty.getViewBinding().progressLayout.getVisibility());
    }

    @Test
    public void videosShowTheFolderThenItsVideosWithDurations() throws Exception {
        StorageActivity screen = open("Videos", R.string.menu_videos);
        assertEquals(Arrays.asList("Movies"), names(screen));
        assertEquals("2", text(row(screen, "Movies"), R.id.bucket_video_count));

        openRow(screen, "Movies", "trip.mp4");
        assertEquals(Arrays.asList("party.mp4", "trip.mp4"), names(screen));
        // Durations are formatted as HH:MM:SS. mediaList follows the shown order, so index 0 is
        // party.mp4.
        assertEquals("01:02:03", AppState.mediaList.get(0).getMedia_duration());
        assertEquals("00:01:05", AppState.mediaList.get(1).getMedia_duration());

        screen.getViewBinding().backButton.performClick();
        waitFor(() -> names(screen).equals(Arrays.asList("Movies")));
    }

    @Test
    public void audioListsTheTracksWithArtistAndDurationLeavingOutOnesWithNoDuration() throws Exception {
        StorageActivity screen = open("Audios", R.string.menu_audios);
        assertEquals(Arrays.asList("sea.mp3", "wind.mp3", "rain.mp3"), names(screen));
        // The artist is shown in the row's count view.
        assertEquals("Alpha", text(row(screen, "rain.mp3"), R.id.bucket_video_count));
        assertEquals("00:03:05", text(row(screen, "rain.mp3"), R.id.bucket_audio_duration));
        assertEquals("Gamma", text(row(screen, "sea.mp3"), R.id.bucket_video_count));
        assertEquals("00:00:03", text(row(screen, "sea.mp3"), R.id.bucket_audio_duration));
    }

    @Test
    public void sortReordersTheListAndIsRememberedForThatMediaType() throws Exception {
        StorageActivity screen = open("Images", R.string.menu_images);
        openRow(screen, "Camera", "cat.jpg");

        screen.getViewBinding().sortButton.performClick();
        // The sort dialog opens with date descending checked.
        assertTrue(((RadioButton) latestDialog().findViewById(R.id.radio_date_desc)).isChecked());
        latestDialog().findViewById(R.id.radio_name).performClick();
        assertEquals(Arrays.asList("beach.jpg", "cat.jpg", "dog.jpg"), names(screen));

        screen.getViewBinding().sortButton.performClick();
        latestDialog().findViewById(R.id.radio_date_desc).performClick();
        assertEquals(Arrays.asList("cat.jpg", "beach.jpg", "dog.jpg"), names(screen));

        screen.getViewBinding().sortButton.performClick();
        latestDialog().findViewById(R.id.radio_date).performClick();
        // Date ascending reverses the default order: dog.jpg, beach.jpg, cat.jpg.
        assertEquals(Arrays.asList("dog.jpg", "beach.jpg", "cat.jpg"), names(screen));
        AppPreferences prefs = MyApplication.Companion.getApplicationInstance().getPrefs();
        // Only the image setting changed; the video and audio settings kept their value 3.
        assertEquals(2, prefs.getImageSortingType());
        assertEquals(3, prefs.getVideoSortingType());
        assertEquals(3, prefs.getAudioSortingType());

        StorageActivity again = open("Images", R.string.menu_images);
        openRow(again, "Camera", "cat.jpg");
        // A newly opened images screen applies the saved order without the dialog.
        assertEquals(Arrays.asList("dog.jpg", "beach.jpg", "cat.jpg"), names(again));
    }

    @Test
    public void searchFiltersTheListByNameAndClearingRestoresIt() throws Exception {
        StorageActivity screen = open("Audios", R.string.menu_audios);
        screen.getViewBinding().searchField.setText("WI");
        // The uppercase query matches the lowercase name, so matching ignores case.
        assertEquals(Arrays.asList("wind.mp3"), names(screen));

        screen.getViewBinding().clearButton.performClick();
        assertEquals("", screen.getViewBinding().searchField.getText().toString());
        assertEquals(Arrays.asList("sea.mp3", "wind.mp3", "rain.mp3"), names(screen));

        // A layout switch shows the list that the search shows.
        screen.getViewBinding().searchField.setText("WI");
        screen.getViewBinding().gridViewButton.performClick();
        // The query is still "WI" here, and the grid shows the same filtered list.
        assertEquals(Arrays.asList("wind.mp3"), names(screen));
    }

    @Test
    public void gridAndListButtonsSwitchTheLayout() throws Exception {
        StorageActivity screen = open("Images", R.string.menu_images);
        openRow(screen, "Camera", "cat.jpg");
        RecyclerView list = screen.findViewById(R.id.recyclerView);

        screen.getViewBinding().gridViewButton.performClick();
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // In grid layout the rows show no names. The buttons reverse meaning: pauseButton,
        // labelled "List", appears and playButton hides.
        assertEquals(Arrays.asList("", "", ""), names(screen));
        assertEquals(View.VISIBLE, screen.getViewBinding().pauseButton.getVisibility());
        assertEquals("List", screen.getViewBinding().pauseButton.getText().toString());
        assertEquals(View.GONE, screen.getViewBinding().playButton.getVisibility());

        screen.getViewBinding().listViewButton.performClick();
        // Switching back gives one span, the names again, and playButton labelled "Grid".
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("cat.jpg", "beach.jpg", "dog.jpg"), names(screen));
        assertEquals(View.VISIBLE, screen.getViewBinding().playButton.getVisibility());
        assertEquals("Grid", screen.getViewBinding().playButton.getText().toString());
    }

    @Test
    public void leavingImagesWhileTheyLoadShowsNothingAfterwards() {
        List<Runnable> loads = new ArrayList<>();
        // Background loads are collected instead of run, so they can be run after the screen is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(StorageActivity.class, StorageActivity.createIntent(app, "Images", "Images"))
                .setup().pause().stop().destroy();
        // The loads run only after destroy. The test has no assertions and passes when running
        // them and idling throws nothing.
        loads.forEach(Runnable::run);
        Phone.idle();
    }
}
