package com.melsano.man.shirt.photo.suit.editor.tinoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The editing area: the image fills it, centred and fitted, and overlay items are added on top
 * of it as further children. It is a RelativeLayout because items place themselves by margins.
 */
public class EditorView extends RelativeLayout {
    private final ImageView source;

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }
}
