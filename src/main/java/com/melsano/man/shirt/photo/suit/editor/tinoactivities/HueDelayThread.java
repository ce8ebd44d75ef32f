package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

/**
 * Waits one second off the UI thread, then saves exactly once per run.
 */
class HueDelayThread extends Thread {
    final tinoHueActivity activity;

    HueDelayThread(tinoHueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException unused) {
        } finally {
            // Saves on the UI thread whether or not the delay was interrupted
            this.activity.runOnUiThread(() -> this.activity.saveImage());
        }
    }
}
