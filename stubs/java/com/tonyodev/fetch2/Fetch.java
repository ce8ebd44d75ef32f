// Replacement for the fetch2 file downloader (com.tonyodev.fetch2), which is not served here:
// downloads each enqueued Request with the configured Downloader on background threads and reports
// to the added listeners on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetch {
    /** The downloads of each namespace, kept while the process lives. */
    private static final Map<String, List<Download>> downloads = new HashMap<>();
    private final FetchConfiguration configuration;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        executor = Executors.newFixedThreadPool(configuration.concurrentLimit, r -> {
            Thread thread = new Thread(r, "fetch-" + configuration.namespace);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Releases the instance: running downloads are interrupted and no new ones start. */
    public void close() {
        executor.shutdownNow();
    }

    /**
     * func2 is never called, since enqueuing cannot fail here, whereas fetch2 passes it an Error
     * when it rejects a request.
     */
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        start(request);
        mainHandler.post(() -> func.call(request));
        return this;
    }

    public Fetch enqueue(List<Request> requests, Func<List<Request>> func) {
        List<Request> enqueued = new ArrayList<>(requests);
        for (Request request : enqueued) start(request);
        mainHandler.post(() -> func.call(enqueued));
        return this;
    }

    public Fetch getDownloadsInGroup(int group, Func<List<Download>> func) {
        List<Download> inGroup = new ArrayList<>();
        synchronized (downloads) {
            for (Download download : namespaceDownloads()) if (download.getGroup() == group) inGroup.add(download);
        }
        mainHandler.post(() -> func.call(inGroup));
        return this;
    }

    private List<Download> namespaceDownloads() {
        List<Download> list = downloads.get(configuration.namespace);
        if (list == null) downloads.put(configuration.namespace, list = new ArrayList<>());
        return list;
    }

    private void start(Request request) {
        Download download = new Download(request);
        synchronized (downloads) {
            // REPLACE_EXISTING: the new download takes the place of any earlier one for the same file.
            namespaceDownloads().removeIf(d -> d.getFile().equals(download.getFile()));
            namespaceDownloads().add(download);
        }
        report(l -> l.onAdded(download));
        report(l -> l.onQueued(download, false));
        // Listeners get only the added, queued, completed and error events here. The onProgress
        // callback is never reported, unlike fetch2, which reports it while a download runs.
        executor.execute(() -> {
            try {
                int code = configuration.downloader.download(request.url, new File(request.file));
                if (code / 100 == 2) report(l -> l.onCompleted(download));
                else report(l -> l.onError(download, Error.REQUEST_NOT_SUCCESSFUL, null));
            } catch (Exception e) {
                report(l -> l.onError(download, Error.UNKNOWN, e));
            }
        });
    }

    private void report(Func<FetchListener> event) {
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) event.call(listener);
        });
    }
}
