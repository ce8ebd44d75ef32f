/*
 * Four item kinds: brush drawing, text, image and emoji.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor;

public enum ItemType {
    BRUSH_DRAWING, TEXT, IMAGE, EMOJI
}
