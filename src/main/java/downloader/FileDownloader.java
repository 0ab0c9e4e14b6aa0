package downloader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Converts a document into page images. On creation it uploads the file at path (as a multipart
 * "file" part named name) to the conversion service named by the remote config's
 * externalPrimaryAPI, on a background thread. The service answers with a zip of page images,
 * which are unpacked into <external files dir>/<app_name>/<name with '.' as '_'>/, the folder
 * DocumentFragment reads a document's pages from. The listener hears each page as it is written
 * and then whether the whole conversion worked, on the main thread.
 */
public class FileDownloader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadListener downloadListener;

    public interface DownloadListener {
        void onFileReady(File file);

        void onDownloadComplete(boolean success);
    }

    public FileDownloader(Activity activity, String name, String path) {
        String parentPath = ContextCompat.getExternalFilesDirs(activity, null)[0].getAbsolutePath()
                + File.separator + activity.getResources().getString(R.string.app_name);
        File outputDir = new File(parentPath, name.replace(".", "_"));
        RemoteModel remoteModel = MyApplication.Companion.loadModel();
        String apiUrl = remoteModel != null ? remoteModel.getExternalPrimaryAPI() : null;
        new Thread(() -> {
            boolean success = apiUrl != null && convert(apiUrl, name, new File(path), outputDir);
            mainHandler.post(() -> {
                if (downloadListener != null) downloadListener.onDownloadComplete(success);
            });
        }).start();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    private boolean convert(String apiUrl, String name, File source, File outputDir) {
        String mimeType = URLConnection.guessContentTypeFromName(name);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(
                        MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"), source))
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build();
        try {
            Request request = new Request.Builder().url(apiUrl).post(body).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return false;
                }
                unzip(response.body().byteStream(), outputDir);
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            // Unreachable service, broken transfer, or a config URL that is not an http(s) URL.
            return false;
        }
    }

    private void unzip(InputStream inputStream, File outputDir) throws IOException {
        if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
            throw new IOException("Cannot create " + outputDir);
        }
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the file name is kept, so every page lands directly in outputDir.
                File page = new File(outputDir, new File(entry.getName()).getName());
                try (OutputStream out = new FileOutputStream(page)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                mainHandler.post(() -> {
                    if (downloadListener != null) downloadListener.onFileReady(page);
                });
            }
        }
    }
}
