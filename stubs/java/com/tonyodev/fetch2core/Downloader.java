// Replacement for fetch2core's Downloader (com.tonyodev.fetch2core), which is not served here: what
// Fetch uses to bring one url's body into one file.
package com.tonyodev.fetch2core;

import java.io.File;
import java.io.IOException;

public interface Downloader {
    enum FileDownloaderType { SEQUENTIAL, PARALLEL }

    /** Writes the body of url to file (overwriting it) when the server answers 2xx; returns the HTTP code. */
    int download(String url, File file) throws IOException;
}
