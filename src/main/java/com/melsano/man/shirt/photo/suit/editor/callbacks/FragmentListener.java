/*
 * Parameterless callback: implementers react to onFragmentEvent without receiving any data.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

public interface FragmentListener {
    void onFragmentEvent();
}
