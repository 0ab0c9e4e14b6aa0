package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModelDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the TVs the user has connected (keyed by IP address) and the documents
 * opened for casting (keyed by the path of their local copy). One instance serves the whole app;
 * getInstance and with return it.
 */
public class MediaDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "media.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_DEVICES = "devices";
    private static final String DEVICE_IP_ADDRESS = "ip_address";
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_FRIENDLY_NAME = "friendly_name";
    private static final String DEVICE_MODEL_NAME = "model_name";
    private static final String DEVICE_MODEL_NUMBER = "model_number";

    private static final String TABLE_DOCUMENTS = "documents";
    private static final String MEDIA_PATH = "media_path";
    private static final String MEDIA_NAME = "media_name";
    private static final String MEDIA_TYPE = "media_type";
    private static final String MEDIA_MIME_TYPE = "media_mime_type";
    private static final String TIME_STAMP = "time_stamp";

    private static MediaDatabase instance;
    private final Context appContext;

    private MediaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /** The application's instance (a new application, as in each test, gets its own). */
    public static synchronized MediaDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new MediaDatabase(app);
        }
        return instance;
    }

    public static MediaDatabase with(Context context) {
        return getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DEVICES + " ("
                + DEVICE_IP_ADDRESS + " TEXT PRIMARY KEY, "
                + DEVICE_NAME + " TEXT, "
                + DEVICE_FRIENDLY_NAME + " TEXT, "
                + DEVICE_MODEL_NAME + " TEXT, "
                + DEVICE_MODEL_NUMBER + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DOCUMENTS + " ("
                + MEDIA_PATH + " TEXT PRIMARY KEY, "
                + MEDIA_NAME + " TEXT, "
                + MEDIA_TYPE + " INTEGER, "
                + MEDIA_MIME_TYPE + " TEXT, "
                + TIME_STAMP + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENTS);
        onCreate(db);
    }

    // ---- Saved TVs ----

    private static ContentValues deviceValues(DeviceDetailModel model) {
        ContentValues values = new ContentValues();
        values.put(DEVICE_IP_ADDRESS, model.getIpAddress());
        values.put(DEVICE_NAME, model.getDeviceName());
        values.put(DEVICE_FRIENDLY_NAME, model.getFriendlyName());
        values.put(DEVICE_MODEL_NAME, model.getModelName());
        values.put(DEVICE_MODEL_NUMBER, model.getModelNumber());
        return values;
    }

    private static DeviceDetailModel readDevice(Cursor cursor) {
        DeviceDetailModel model = new DeviceDetailModel();
        model.setIpAddress(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_IP_ADDRESS)));
        model.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_NAME)));
        model.setFriendlyName(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_FRIENDLY_NAME)));
        model.setModelName(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_MODEL_NAME)));
        model.setModelNumber(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_MODEL_NUMBER)));
        return model;
    }

    /**
     * Saves a TV that is not saved yet. A TV already saved under the same IP keeps its stored
     * entry, so a name the user gave it survives reconnecting.
     */
    public void insertDevice(DeviceDetailModel model) {
        getWritableDatabase().insertWithOnConflict(TABLE_DEVICES, null, deviceValues(model),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Same as insertDevice: the TV is saved once per IP address.
     */
    public void addDevice(DeviceDetailModel model) {
        insertDevice(model);
    }

    /**
     * Writes the model as the saved entry for its IP address, replacing any entry stored there.
     */
    public void saveDevice(DeviceDetailModel model) {
        getWritableDatabase().insertWithOnConflict(TABLE_DEVICES, null, deviceValues(model),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rewrites the saved entry that has the model's IP address; nothing happens if there is none.
     */
    public void updateDevice(DeviceDetailModel model) {
        getWritableDatabase().update(TABLE_DEVICES, deviceValues(model),
                DEVICE_IP_ADDRESS + " = ?", new String[]{model.getIpAddress()});
    }

    public void deleteDevice(DeviceDetailModel model) {
        getWritableDatabase().delete(TABLE_DEVICES, DEVICE_IP_ADDRESS + " = ?",
                new String[]{model.getIpAddress()});
    }

    /**
     * The saved entry with the model's IP address, or null.
     */
    public DeviceDetailModel findDevice(DeviceDetailModel model) {
        return findDeviceByIp(model.getIpAddress());
    }

    /**
     * The saved entry with this IP address, or null.
     */
    public DeviceDetailModel findDeviceByIp(String ipAddress) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_DEVICES, null,
                DEVICE_IP_ADDRESS + " = ?", new String[]{ipAddress}, null, null, null)) {
            return cursor.moveToFirst() ? readDevice(cursor) : null;
        }
    }

    /**
     * Every saved TV, in the order they were first saved.
     */
    public List<DeviceDetailModel> getDeviceModel() {
        List<DeviceDetailModel> devices = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_DEVICES, null, null, null,
                null, null, "rowid")) {
            while (cursor.moveToNext()) {
                devices.add(readDevice(cursor));
            }
        }
        return devices;
    }

    // ---- Saved documents ----

    private static ContentValues documentValues(MediaModelDB model) {
        ContentValues values = new ContentValues();
        values.put(MEDIA_PATH, model.getMedia_path());
        values.put(MEDIA_NAME, model.getMedia_name());
        values.put(MEDIA_TYPE, model.getMedia_type());
        values.put(MEDIA_MIME_TYPE, model.getMedia_mime_type());
        values.put(TIME_STAMP, model.getTimeStamp());
        return values;
    }

    private static MediaModelDB readDocument(Cursor cursor) {
        MediaModelDB model = new MediaModelDB();
        model.setMedia_path(cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_PATH)));
        model.setMedia_name(cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_NAME)));
        model.setMedia_type(cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_TYPE)));
        model.setMedia_mime_type(cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_MIME_TYPE)));
        model.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP)));
        return model;
    }

    /**
     * Every saved document, the most recently opened first.
     */
    public List<MediaModelDB> getAll() {
        List<MediaModelDB> documents = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_DOCUMENTS, null, null, null,
                null, null, TIME_STAMP + " DESC")) {
            while (cursor.moveToNext()) {
                documents.add(readDocument(cursor));
            }
        }
        return documents;
    }

    /**
     * The saved document with the model's path, or null.
     */
    public MediaModelDB find(MediaModelDB model) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_DOCUMENTS, null,
                MEDIA_PATH + " = ?", new String[]{model.getMedia_path()}, null, null, null)) {
            return cursor.moveToFirst() ? readDocument(cursor) : null;
        }
    }

    public void insert(MediaModelDB model) {
        getWritableDatabase().insert(TABLE_DOCUMENTS, null, documentValues(model));
    }

    /**
     * Rewrites the saved document that has the model's path (its name, type and timestamp).
     */
    public void update(MediaModelDB model) {
        getWritableDatabase().update(TABLE_DOCUMENTS, documentValues(model),
                MEDIA_PATH + " = ?", new String[]{model.getMedia_path()});
    }

    /**
     * Removes the saved document shown by this list item, matched by its path.
     */
    public void delete(MediaModel model) {
        getWritableDatabase().delete(TABLE_DOCUMENTS, MEDIA_PATH + " = ?",
                new String[]{model.getMedia_path()});
    }
}
