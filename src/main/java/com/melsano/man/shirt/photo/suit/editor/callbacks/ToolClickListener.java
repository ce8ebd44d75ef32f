/*
 * Callback that reports a tool, given as a String, through onToolClick.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

public interface ToolClickListener {
    void onToolClick(String toolClicked);
}
