/*
 * RecyclerView adapter that shows filter thumbnails, each a bitmap and a name taken from a
 * ThumbnailItem. Tapping a thumbnail passes its Filter to the listener, records that position as
 * selected, and redraws every row. As a result only the selected name is highlighted and the
 * others turn white. Selection starts at position 0, so the first item is highlighted before any
 * tap.
 */
package com.melsano.man.shirt.photo.suit.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.man.shirt.photo.suit.editor.R;

import java.util.List;

public class FilterThumbnailAdapter extends RecyclerView.Adapter<FilterThumbnailAdapter.ThumbnailViewHolder> {

    private List<com.zomato.photofilters.utils.ThumbnailItem> filters;
    private Context context;
    private OnFilterSelectedListener listener;

    /**
     * Starts at 0, so the first thumbnail's name is highlighted until the user taps another one.
     */
    private int selectedPosition = 0;

    public FilterThumbnailAdapter(Context context, List<com.zomato.photofilters.utils.ThumbnailItem> filters, OnFilterSelectedListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterThumbnailAdapter.ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinothumbnail_list_item, parent, false);
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterThumbnailAdapter.ThumbnailViewHolder holder, int position) {

        final com.zomato.photofilters.utils.ThumbnailItem filterItem = filters.get(position);

        holder.thumbnailView.setImageBitmap(filterItem.image);
        // The lambda captures the position given to this bind, so the selection it stores is the
        // row index as it was when the row was bound.
        holder.thumbnailView.setOnClickListener(view -> {

            // The listener is called without a null check, so the adapter must be built with a
            // non-null listener.
            listener.onFilterSelected(filterItem.filter);
            selectedPosition = position;

            // Rebinds every row, so the name that was highlighted before goes back to white and
            // the tapped one takes the highlight.
            notifyDataSetChanged();
        });

        holder.nameView.setText(filterItem.filterName);

        // The color is set in both branches because views are recycled and would otherwise keep an
        // old highlight.
        if (selectedPosition == position) {
            holder.nameView.setTextColor(ActivityCompat.getColor(context, R.color.textLightIndigo));
        } else {
            holder.nameView.setTextColor(ActivityCompat.getColor(context, R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public interface OnFilterSelectedListener {

        void onFilterSelected(com.zomato.photofilters.imageprocessors.Filter filter);

    }

    class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        TextView nameView;

        ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnailView = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.filter_name);

        }
    }

}
