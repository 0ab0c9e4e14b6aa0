package binding;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.smart.remotecontrol.cast.R;

/**
 * Views of the base layout shared by the media and player screens (layout_binder_base): the media
 * header (title, back, cast state, list controls, search), the player header, the loading row,
 * the content frame each screen's own layout is put in, and the banner slot.
 */
public class LayoutBinder {
    private final View root;
    private final LinearLayout listControlsLayout;
    private final LinearLayout searchLayout;

    public final LinearLayout layoutMainHeader;
    public final TextView titleText;
    public final Button backButton;
    public final Button castOffButton;
    public final Button castOnButton;
    public final Button btnSettings;
    public final Button btnPremium;
    public final Button sortButton;
    public final Button gridViewButton;
    public final Button listViewButton;
    public final Button playButton;
    public final Button pauseButton;
    public final EditText searchField;
    public final Button clearButton;

    public final LinearLayout layoutPlayerHeader;
    public final Button btnBack;
    public final TextView txtTitle;
    public final Button btnSlideshowSettings;
    public final Button btnConnect;
    public final Button btnDisconnect;
    public final Button btnClose;

    public final LinearLayout progressLayout;
    public final FrameLayout bannerLayout;

    public LayoutBinder(Activity activity) {
        root = activity.getLayoutInflater().inflate(R.layout.layout_binder_base, null);
        listControlsLayout = root.findViewById(R.id.listControlsLayout);
        searchLayout = root.findViewById(R.id.searchLayout);

        layoutMainHeader = root.findViewById(R.id.layoutMainHeader);
        titleText = root.findViewById(R.id.titleText);
        backButton = root.findViewById(R.id.backButton);
        castOffButton = root.findViewById(R.id.castOffButton);
        castOnButton = root.findViewById(R.id.castOnButton);
        btnSettings = root.findViewById(R.id.btnSettings);
        btnPremium = root.findViewById(R.id.btnPremium);
        sortButton = root.findViewById(R.id.sortButton);
        // The grid and list controls are the play and pause buttons, which switch the list.
        gridViewButton = root.findViewById(R.id.playButton);
        listViewButton = root.findViewById(R.id.pauseButton);
        playButton = root.findViewById(R.id.playButton);
        pauseButton = root.findViewById(R.id.pauseButton);
        searchField = root.findViewById(R.id.searchField);
        clearButton = root.findViewById(R.id.clearButton);

        layoutPlayerHeader = root.findViewById(R.id.layoutPlayerHeader);
        btnBack = root.findViewById(R.id.btnBack);
        txtTitle = root.findViewById(R.id.txtTitle);
        btnSlideshowSettings = root.findViewById(R.id.btnSlideshowSettings);
        btnConnect = root.findViewById(R.id.btnConnect);
        btnDisconnect = root.findViewById(R.id.btnDisconnect);
        btnClose = root.findViewById(R.id.btnClose);

        progressLayout = root.findViewById(R.id.progressLayout);
        bannerLayout = root.findViewById(R.id.bannerLayout);
    }

    public View rootView() {
        return root;
    }

    /**
     * Shows or hides the search row. The clear button inside it stays as the typed text left it.
     */
    public void setSearchVisible(boolean visible) {
        searchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With an empty list there is nothing to sort, lay out or play, so the list controls are
     * hidden, and the loading row goes; the search row stays, so a search that matched nothing
     * can still be cleared.
     */
    public void setEmptyVisible(boolean visible) {
        listControlsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * While the list reloads, the loading row shows and the controls that act on the list are
     * disabled.
     */
    public void setRefreshing(boolean refreshing) {
        progressLayout.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        sortButton.setEnabled(!refreshing);
        gridViewButton.setEnabled(!refreshing);
        listViewButton.setEnabled(!refreshing);
    }

    public void setLoading(boolean loading) {
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * In grid layout the list button is offered to switch back, and in list layout the grid
     * button.
     */
    public void setGridLayout(boolean grid) {
        gridViewButton.setVisibility(grid ? View.GONE : View.VISIBLE);
        listViewButton.setVisibility(grid ? View.VISIBLE : View.GONE);
    }
}
