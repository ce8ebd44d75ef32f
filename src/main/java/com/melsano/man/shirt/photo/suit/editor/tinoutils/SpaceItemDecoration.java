/*
 * Adds a horizontal gap to each RecyclerView item. Every item but the last gets spacing on its
 * right, and the last item gets it on its left instead.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    // the spacing between items

    public SpaceItemDecoration(int spacing) {

        this.spacing = spacing;

    }


    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // With three items and spacing s, the last gap is 2s because the middle item's right
        // spacing and the last item's left spacing add up.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) { // if it's the last one have no right margin

            outRect.left = spacing;

            outRect.right = 0;

        } else {

            outRect.right = spacing;
            outRect.left = 0;
        }

    }

}
