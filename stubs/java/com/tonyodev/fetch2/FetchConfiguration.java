// Replacement for fetch2's FetchConfiguration (com.tonyodev.fetch2), which is not served here: how
// many downloads run at once, the Downloader, and the namespace whose downloads getDownloadsInGroup sees.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    int concurrentLimit = 1;
    Downloader downloader = new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL);
    String namespace = "LibGlobalFetchLib";

    public static class Builder {
        private final FetchConfiguration configuration = new FetchConfiguration();

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            configuration.concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            configuration.downloader = downloader;
            return this;
        }

        public Builder setNamespace(String namespace) {
            configuration.namespace = namespace;
            return this;
        }

        public FetchConfiguration build() {
            return configuration;
        }
    }
}
