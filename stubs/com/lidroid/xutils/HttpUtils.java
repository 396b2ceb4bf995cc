// Stand-in for xUtils' HttpUtils: download() fetches the URL with HttpURLConnection on a background
// thread into the target file (resuming a partial file when autoResume, renaming it to the server's
// Content-Disposition file name when autoRename) and reports start, progress (at most every 300 ms),
// success or failure to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, so the download cannot be cancelled, whereas xUtils' download returns an
     * HttpHandler whose cancel() stops it.
     */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        main.post(callBack::onStart);
        new Thread(() -> {
            File file = new File(target);
            try {
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
                int code = c.getResponseCode();
                if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage());
                if (code != HttpURLConnection.HTTP_PARTIAL) have = 0;
                final long total = have + c.getContentLengthLong();
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                long done = have, last = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (System.currentTimeMillis() - last >= 300) {
                            last = System.currentTimeMillis();
                            final long now = done;
                            main.post(() -> callBack.onLoading(total, now, false));
                        }
                    }
                }
                final long size = done;
                main.post(() -> callBack.onLoading(total < size ? size : total, size, false));
                String disposition = c.getHeaderField("Content-Disposition");
                if (autoRename && disposition != null && disposition.contains("filename=")) {
                    File renamed = new File(file.getParentFile(),
                            new File(disposition.replaceAll(".*filename=\"?([^\";]+)\"?.*", "$1")).getName());
                    if (file.renameTo(renamed)) file = renamed;
                }
                // The reply here carries nothing, not the downloaded file that xUtils puts in
                // ResponseInfo.result.
                final ResponseInfo<File> info = new ResponseInfo<>();
                main.post(() -> callBack.onSuccess(info));
            } catch (final HttpException e) {
                main.post(() -> callBack.onFailure(e, e.getMessage()));
            } catch (final Exception e) {
                main.post(() -> callBack.onFailure(new HttpException(e.toString()), e.toString()));
            }
        }).start();
    }
}
