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
import androidx.recyclerview.widget.c_2;

import c.f.a.f.b_2;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.adapter.FilterThumbnailAdapter;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of filter previews built from the image at Constants.editedImagePath.
 */
public class FilterListFragment extends Fragment implements FilterThumbnailAdapter.OnFilterSelectedListener {
    private FilterListener filterListener;
    private FilterThumbnailAdapter filterAdapter;

    private List<c.f.a.f.a_2> filters;

    @Override
    public View a(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tinofragment_filters_list, container, false);
        RecyclerView rv_list = v.findViewById(R.id.recycler_view);

        filters = new ArrayList<>();
        filterAdapter = new FilterThumbnailAdapter(b(), filters, this);

        rv_list.setLayoutManager(new LinearLayoutManager(b(),
                RecyclerView.HORIZONTAL, false));
        rv_list.setItemAnimator(new c_2());

        // 8 dp converted to pixels, for example 16 px at density 2.0.
        final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                y().getDisplayMetrics());

        rv_list.a(new SpaceItemDecoration(space));
        rv_list.setAdapter(filterAdapter);

        String sourcePath = new File(Constants.editedImagePath).getPath();
        try {
            if (!sourcePath.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
                // If the edited image cannot be decoded, the launcher icon is used instead. If
                // that also fails, the list stays empty. Exceptions and OutOfMemoryError leave it
                // empty too.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(y(),
                            R.mipmap.ic_launcher);

                    if (bitmap == null) return v;
                }

                buildFilters(bitmap);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }

        return v;
    }

    private void buildFilters(Bitmap sourceImage) {
        Runnable r = () -> {
            // A fixed 600×600 size ignores the aspect ratio. Every item shares this single scaled
            // bitmap.
            Bitmap image = Bitmap.createScaledBitmap(sourceImage, 600, 600, false);
            if (image == null) return;

            b_2.a();
            // Clearing first keeps a repeated build from duplicating entries.
            if (filters != null)
                filters.clear();

            c.f.a.f.a_2 normalFilter = new c.f.a.f.a_2();
            // The normal entry has no filter in c, unlike the items built in the loop.
            normalFilter.b = image;
            normalFilter.a = a(R.string.filter_normal);

            b_2.a(normalFilter);

            for (com.zomato.photofilters.imageprocessors.a_2 filter : c.f.a.a_2.i(b())) {
                c.f.a.f.a_2 thumbnailItem = new c.f.a.f.a_2();
                thumbnailItem.b = image;
                thumbnailItem.c = filter;
                thumbnailItem.a = filter.a();

                b_2.a(thumbnailItem);
            }

            // The adapter holds this same list object, so filling it here changes the adapter's
            // data. c() is then run on the UI thread.
            filters.addAll(b_2.a(b()));
            if (b() != null)
                b().runOnUiThread(() -> filterAdapter.c());
        };

        new Thread(r).start();
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void onFilterSelected(com.zomato.photofilters.imageprocessors.a_2 filter) {
        if (filterListener != null)
            filterListener.onFilterSelected(filter);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    public interface FilterListener {
        void onFilterSelected(com.zomato.photofilters.imageprocessors.a_2 filter);
    }

}
