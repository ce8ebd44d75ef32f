/*
 * Shows a horizontal strip of filter previews built from the image at Constants.editedImagePath
 * and forwards the picked filter to a FilterListener. onCreateView creates the list and the
 * adapter, decodes that image (or the launcher icon when decoding fails) and calls buildFilters.
 * On a new thread, buildFilters shrinks the image, registers a plain preview and one preview per
 * filter-pack filter with ThumbnailsManager and renders them. It then fills the adapter's list on
 * the UI thread, and until that post runs the strip stays empty.
 */
package com.melsano.man.shirt.photo.suit.editor.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.zomato.photofilters.utils.ThumbnailsManager;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.adapter.FilterThumbnailAdapter;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterListFragment extends Fragment implements FilterThumbnailAdapter.OnFilterSelectedListener {
    private FilterListener filterListener;
    private FilterThumbnailAdapter filterAdapter;

    /**
     * Reassigned together with a new adapter in each onCreateView. Elsewhere the list is only
     * cleared or filled, so the adapter keeps seeing the same object.
     */
    private List<com.zomato.photofilters.utils.ThumbnailItem> filters;

    @Override
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tinofragment_filters_list, container, false);
        RecyclerView rv_list = v.findViewById(R.id.recycler_view);

        filters = new ArrayList<>();
        filterAdapter = new FilterThumbnailAdapter(getActivity(), filters, this);

        rv_list.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL, false));
        rv_list.setItemAnimator(new DefaultItemAnimator());

        // 8 dp in pixels for the gap between items, for example 16 px at density 2.0. The cast
        // drops any fraction.
        final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        rv_list.addItemDecoration(new SpaceItemDecoration(space));
        rv_list.setAdapter(filterAdapter);

        String sourcePath = new File(Constants.editedImagePath).getPath();
        // Any exception or OutOfMemoryError while decoding is swallowed, and the view is returned
        // with an empty strip. An empty path also skips building.
        try {
            if (!sourcePath.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    // Neither image could be decoded, so no previews are built.
                    if (bitmap == null) return v;
                }

                buildFilters(bitmap);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }

        return v;
    }

    private void buildFilters(Bitmap sourceImage) {
        // Taken while the fragment is attached: the thread below may outlive the screen.
        final android.app.Activity activity = getActivity();
        Runnable r = () -> {
            // Stretched to a 600 by 600 square whatever the source aspect ratio, without
            // filtering, so every preview is rendered from the same small bitmap.
            Bitmap image = Bitmap.createScaledBitmap(sourceImage, 600, 600, false);
            if (image == null) return;

            // ThumbnailsManager is used only through static calls, so its items are shared. It and
            // the list are emptied first so that a rebuild does not add to an earlier one.
            ThumbnailsManager.clearThumbs();
            if (filters != null)
                filters.clear();

            com.zomato.photofilters.utils.ThumbnailItem normalFilter = new com.zomato.photofilters.utils.ThumbnailItem();
            // The normal entry has no filter, unlike the items built in the loop.
            normalFilter.image = image;
            normalFilter.filterName = activity.getString(R.string.filter_normal);

            // The plain entry is added first, so it sits at index 0, ahead of the filters in pack
            // order.
            ThumbnailsManager.addThumb(normalFilter);

            for (com.zomato.photofilters.imageprocessors.Filter filter : com.zomato.photofilters.FilterPack.getFilterPack(activity)) {
                com.zomato.photofilters.utils.ThumbnailItem thumbnailItem = new com.zomato.photofilters.utils.ThumbnailItem();
                thumbnailItem.image = image;
                thumbnailItem.filter = filter;
                thumbnailItem.filterName = filter.getName();

                ThumbnailsManager.addThumb(thumbnailItem);
            }

            // The adapter holds this same list object, so it is filled on the UI thread, together
            // with notifyDataSetChanged().
            List<com.zomato.photofilters.utils.ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(activity);
            // Checks that the fragment is still attached once rendering ends. The post itself uses
            // the activity captured at the start.
            if (getActivity() != null)
                activity.runOnUiThread(() -> {
                    filters.addAll(thumbs);
                    filterAdapter.notifyDataSetChanged();
                });
        };

        new Thread(r).start();
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Called by the adapter on a tap. The tap is dropped when no FilterListener has been set.
     */
    @Override
    public void onFilterSelected(com.zomato.photofilters.imageprocessors.Filter filter) {
        if (filterListener != null)
            filterListener.onFilterSelected(filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface FilterListener {
        void onFilterSelected(com.zomato.photofilters.imageprocessors.Filter filter);
    }

}
