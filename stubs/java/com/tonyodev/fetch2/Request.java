// Replacement for fetch2's Request (com.tonyodev.fetch2), which is not served here: a url to bring
// into a file.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    int group;
    EnqueueAction enqueueAction = EnqueueAction.REPLACE_EXISTING;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setEnqueueAction(EnqueueAction enqueueAction) {
        this.enqueueAction = enqueueAction;
    }
}
