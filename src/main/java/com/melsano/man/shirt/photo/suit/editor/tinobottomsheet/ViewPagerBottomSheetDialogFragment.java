package com.melsano.man.shirt.photo.suit.editor.tinobottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Base of the bottom sheets: its dialog puts the content in a sheet at the bottom of the screen,
 * moved by a hideable ViewPagerBottomSheetBehavior. A touch outside the sheet cancels the dialog.
 */
public class ViewPagerBottomSheetDialogFragment extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's own context themes the dialog; the content is wrapped only when it is set
        // through setContentView(View).
        return new SheetDialog(getContext());
    }

    static class SheetDialog extends AppCompatDialog {

        SheetDialog(Context context) {
            // The Material bottom-sheet dialog theme gives the window its style.
            super(context, com.google.android.material.R.style.Theme_Design_Light_BottomSheetDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After super.onCreate, the window is stretched to the full screen so the root and its
            // outside view cover it.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void setContentView(View view) {
            CoordinatorLayout root = new CoordinatorLayout(getContext());
            View outside = new View(getContext());
            outside.setOnClickListener(v -> cancel());
            // Added before the sheet, so it lies beneath it and fills the whole root.
            root.addView(outside, new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout sheet = new FrameLayout(getContext());
            sheet.addView(view);
            // Width matches the root and height wraps the content, so the sheet is as tall as what
            // it holds.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            ViewPagerBottomSheetBehavior<FrameLayout> behavior = new ViewPagerBottomSheetBehavior<>();
            // The behavior works out the collapsed height itself instead of a fixed pixel value.
            behavior.setPeekHeight(ViewPagerBottomSheetBehavior.PEEK_HEIGHT_AUTO);
            // Hideable lets the sheet be dragged down past its collapsed height into the hidden
            // state.
            behavior.setHideable(true);
            // Setting the behavior on the layout params is what makes
            // ViewPagerBottomSheetBehavior.from find it on the sheet.
            params.setBehavior(behavior);
            root.addView(sheet, params);
            // Only the root reaches the dialog, so the given content always sits inside the sheet.
            super.setContentView(root);
        }
    }
}
