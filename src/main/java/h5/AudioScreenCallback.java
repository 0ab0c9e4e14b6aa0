package h5;

/** What a media list fragment asks of the screen that hosts it (StorageActivity). */
public interface AudioScreenCallback {
    void setTitle(String title);

    void setBackVisible(boolean visible);

    void setSearchVisible(boolean visible);

    void setEmptyVisible(boolean visible);

    void setRefreshing(boolean refreshing);

    void setLoading(boolean loading);

    void onCastStateChanged();

    void updateStatus(int state);

    void hideControls();

    void openDeviceDialog();
}
