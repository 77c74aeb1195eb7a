/*
 * Names and locates downloads in a subfolder of the public Downloads directory, named with the
 * app_name string. initDownloadFolder creates that folder, and getDownloadUri builds a file URI
 * inside it for a given name.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.best.of.youtube.app.R;

import java.io.File;

/** The app's download folder, in the device's Downloads. */
public final class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    private File getDownloadFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                context.getString(R.string.app_name));
    }

    public void initDownloadFolder() {
        // mkdirs does nothing when the folder already exists, and its boolean result is ignored.
        getDownloadFolder().mkdirs();
    }

    public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
        // URLUtil takes the URL before the Content-Disposition value, the reverse of this method's
        // parameter order.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadFolder(), fileName));
    }
}
