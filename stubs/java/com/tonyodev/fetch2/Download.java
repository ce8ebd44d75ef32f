// Replacement for fetch2's Download (com.tonyodev.fetch2), which is not served here: an enqueued
// Request as Fetch reports it.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    private final long created = System.currentTimeMillis();

    Download(Request request) {
        this.request = request;
    }

    public String getFile() {
        return request.file;
    }

    public int getGroup() {
        return request.group;
    }

    public long getCreated() {
        return created;
    }
}
