/*
 * RecyclerView adapter that shows a grid of images from a list of string paths. Mode 1 inflates
 * the suit layout and any other mode inflates the background layout. In mode 2, position 0 gets a
 * fixed drawable background and skips its path. A path that contains "storage" is decoded from the
 * file system with BitmapFactory. Any other path is prefixed with Constants.emptyPath and loaded
 * with Picasso, which shows a loader placeholder and hides the progress bar on success.
 */
package com.melsano.man.shirt.photo.suit.editor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.GridViewHolder> {

  private Activity activity;
  private List<String> paths;
  private int mode;

  //mode 1 uses the suit item layout, mode 2 gives the first item a fixed background
  public GridImageAdapter(Activity activity, List<String> paths, int mode) {
    this.activity = activity;
    this.paths = paths;
    this.mode = mode;
    AppUtils utils = new AppUtils(activity);
  }

  @NonNull
  @Override
  public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    View itemView = null;
    // Any mode other than 1 gets the background layout, which is the layout mode 2 relies on.
    if (this.mode == 1) {

      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinoitem_suit, parent, false);

    } else {

      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinoitem_background, parent, false);

    }

    GridViewHolder viewHolder = new GridViewHolder(itemView);

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull final GridViewHolder holder, int position) {

    RequestCreator r = null;

    // Only mode 2 gives the first cell special handling. In mode 1, position 0 loads its path like
    // every other cell.
    if (mode == 2) {

      if (position == 0) {

        try {

          // The progress bar is hidden and the fixed background is set, and then the method
          // returns, so the path at position 0 is never loaded.
          holder.loader.setVisibility(View.GONE);
          holder.container.setBackgroundResource(R.drawable.back_back);

          Glide.with(activity).load(0).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.image);
          return;

        } catch (Exception error) {
          // An exception here also ends the bind, so the first cell never falls through to path
          // loading.
          return;
        }

      } else {

        // The main color is set again on each bind, because a recycled view may still carry the
        // fixed background from position 0.
        holder.container.setBackgroundColor(activity.getResources().getColor(R.color.maincolor));

      }

    }

    // The "storage" substring picks the loader. For example, "/storage/emulated/0/a.png" is
    // decoded from the file, while "suit/a.png" is prefixed and loaded by Picasso.
    if (!paths.get(position).contains("storage")) {

      String imagePath = Constants.emptyPath + paths.get(position);

      r = Picasso.get().load(imagePath);
      // fit() makes Picasso resize the image to the ImageView's measured size rather than decode
      // it at full size.
      r.fit();

      r.placeholder(R.drawable.loader);

      // The loader is hidden only in onSuccess, so after a failed load the progress bar stays
      // visible.
      r.into(holder.image, new Callback() {
        @Override
        public void onSuccess() {
          holder.loader.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception e) {
        }
      });

    } else {

      try {
        // The loader is hidden before decoding, because the file is decoded synchronously on this
        // thread.
        holder.loader.setVisibility(View.GONE);

        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and setting null
        // clears the image.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(paths.get(position)).getPath());
        holder.image.setImageBitmap(bitmap);

      } catch (Exception error) {
      } catch (OutOfMemoryError error) {
        // A bitmap too large for memory leaves the cell empty instead of ending the app.
        holder.image.setImageBitmap(null);
      }

    }

  }

  @Override
  public int getItemCount() {
    return paths.size();
  }

  class GridViewHolder extends RecyclerView.ViewHolder {

    ImageView image;
    ProgressBar loader;
    RelativeLayout container;

    GridViewHolder(@NonNull View itemView) {
      super(itemView);

      image = itemView.findViewById(R.id.iv_suit_small);
      container = itemView.findViewById(R.id.ll_back);
      loader = itemView.findViewById(R.id.pb_loader);

    }
  }


}
