// Replacement for fetch2okhttp's OkHttpDownloader (com.tonyodev.fetch2okhttp), which is not served
// here: downloads over OkHttp, one connection per file whatever the FileDownloaderType.
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * The file downloader type is ignored, so PARALLEL still uses one connection, unlike fetch2's
     * OkHttpDownloader, which reports the given type to Fetch.
     */
    public OkHttpDownloader(FileDownloaderType fileDownloaderType) {
    }

    @Override
    public int download(String url, File file) throws IOException {
        try (Response response = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) return response.code();
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            return response.code();
        }
    }
}
