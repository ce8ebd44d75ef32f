/*
 * RecyclerView adapter that shows image files from a list of paths with Glide. A non-null,
 * non-empty path is loaded from its file with a signature that changes on every bind. A null or
 * empty path shows the tinono_image drawable instead.
 */
package com.melsano.man.shirt.photo.suit.editor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.melsano.man.shirt.photo.suit.editor.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Activity activity;
    private ArrayList<String> images;

    public ImageAdapter(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinoitem_folder, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {

        String path = images.get(position);

        // Both null and empty strings count as missing and get the fallback drawable.
        if (path != null && !path.isEmpty()) {
            // The current time as signature keeps an updated file from being served from the cache.
            Glide.with(activity)
                    .load(new File(path))
                    .apply(new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .into(holder.imageView);
        } else {
            // The fallback is loaded into the same view, so a recycled row never keeps a previous
            // row's picture.
            Glide.with(activity)
                    .load(R.drawable.tinono_image)
                    .into(holder.imageView);
        }


    }

    @Override
    public int getItemCount() {
        // The count includes null or empty entries, because each of them still gets a row with the
        // fallback image.
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
