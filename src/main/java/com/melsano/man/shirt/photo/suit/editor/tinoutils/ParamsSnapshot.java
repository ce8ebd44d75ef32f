/*
 * Holds the width, height and four margins of a RelativeLayout.LayoutParams as plain ints, so they
 * can be serialized where LayoutParams cannot. capture copies the values in, and toLayoutParams
 * builds a new params object from them. Rules, gravity and rotation are not kept.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.widget.RelativeLayout;

import java.io.Serializable;

public class ParamsSnapshot implements Serializable {
    private int width;
    private int height;

    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;

    void capture(RelativeLayout.LayoutParams parms) {
        width = parms.width;
        height = parms.height;

        leftMargin = parms.leftMargin;
        topMargin = parms.topMargin;
        rightMargin = parms.rightMargin;
        bottomMargin = parms.bottomMargin;
    }

    /**
     * Returns a new instance on each call, so callers never share it.
     */
    RelativeLayout.LayoutParams toLayoutParams() {
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
        parms.leftMargin = leftMargin;
        parms.topMargin = topMargin;
        parms.rightMargin = rightMargin;
        parms.bottomMargin = bottomMargin;
        return parms;
    }
}
