package com.melsano.man.shirt.photo.suit.editor.tinobottomsheet;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

public class BottomSheetUtils {

    /**
     * Makes the bottom sheet that holds viewPager (its nearest parent with a
     * ViewPagerBottomSheetBehavior) follow the page shown, from each page change on.
     */
    public static void setupViewPager(ViewPager viewPager) {
        View sheet = viewPager;
        while (!(sheet.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)
                || !(((CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).getBehavior() instanceof ViewPagerBottomSheetBehavior)) {
            sheet = (View) sheet.getParent();
        }
        ViewPagerBottomSheetBehavior<View> behavior = ViewPagerBottomSheetBehavior.from(sheet);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                behavior.followPage(viewPager);
            }
        });
    }
}
