// Stand-in for com.qiniu.android.storage.UploadManager (Qiniu upload SDK): no cloud storage here.
// put() stores the file (or bytes) under its key in the folder the backend stand-in serves:
// system property "brarato.upload.dir", default ${java.io.tmpdir}/brarato-uploads. It runs on the
// calling thread, reports progress, then complete(key, ResponseInfo, {"key": key}); the info is OK
// only when the file was really written (no token, a missing file or an I/O error give a failure).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UploadManager {
    public static final String UPLOAD_DIR_PROPERTY = "brarato.upload.dir";

    private final Configuration configuration;

    public UploadManager(Configuration configuration) {
        this.configuration = configuration;
    }

    /** The folder uploads land in. */
    public static File uploadDir() {
        String dir = System.getProperty(UPLOAD_DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "brarato-uploads").getPath();
        }
        return new File(dir);
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        if (filePath == null) {
            finish(key, new ResponseInfo(-4, "file path is null"), completionHandler);
            return;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            finish(key, new ResponseInfo(-4, "file not found: " + filePath), completionHandler);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            store(in, file.length(), key, token, completionHandler, options);
        } catch (IOException e) {
            finish(key, new ResponseInfo(-3, e.toString()), completionHandler);
        }
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        if (data == null) {
            finish(key, new ResponseInfo(-4, "data is null"), completionHandler);
            return;
        }
        store(new ByteArrayInputStream(data), data.length, key, token, completionHandler, options);
    }

    private void store(InputStream in, long total, String key, String token,
                       UpCompletionHandler completionHandler, UploadOptions options) {
        // Any non-empty token is accepted here, with no signature or expiry check, unlike the
        // Qiniu service, which rejects a bad token.
        if (token == null || token.isEmpty()) {
            finish(key, new ResponseInfo(401, "no upload token"), completionHandler);
            return;
        }
        // A null or empty key fails here with -4, whereas the Qiniu SDK accepts a null key and
        // lets the server name the file by its hash.
        if (key == null || key.isEmpty()) {
            finish(key, new ResponseInfo(-4, "no key"), completionHandler);
            return;
        }
        UpProgressHandler progress = options != null ? options.progressHandler : null;
        UpCancellationSignal cancel = options != null ? options.cancellationSignal : null;
        File target = new File(uploadDir(), key);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            finish(key, new ResponseInfo(-3, "cannot create " + parent), completionHandler);
            return;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancel != null && cancel.isCancelled()) {
                    out.close();
                    target.delete();
                    finish(key, new ResponseInfo(-2, "cancelled by user"), completionHandler);
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                if (progress != null && total > 0) {
                    progress.progress(key, (double) done / total);
                }
            }
        } catch (IOException e) {
            target.delete();
            finish(key, new ResponseInfo(-3, e.toString()), completionHandler);
            return;
        }
        if (progress != null && total == 0) {
            progress.progress(key, 1.0);
        }
        finish(key, new ResponseInfo(200, null), completionHandler);
    }

    private static void finish(String key, ResponseInfo info, UpCompletionHandler handler) {
        JSONObject response;
        try {
            response = new JSONObject().put("key", key);
        } catch (JSONException e) {
            response = new JSONObject();
        }
        handler.complete(key, info, response);
    }
}
