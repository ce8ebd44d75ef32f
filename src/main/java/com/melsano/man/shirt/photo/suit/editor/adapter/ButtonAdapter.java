/*
 * RecyclerView adapter that shows ButtonModel rows as a title plus an icon loaded by Glide. It
 * highlights the row whose position equals a static selectedIndex. That index is shared by every
 * instance, and each new adapter resets it. setSelectedIndex only stores the value, so callers
 * must refresh the adapter to redraw the rows.
 */
package com.melsano.man.shirt.photo.suit.editor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.ButtonModel;

import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

  /**
   * Static, so it is shared by all ButtonAdapter instances. -1 matches no position, because
   * positions start at 0, so no row is highlighted.
   */
  private static int selectedIndex = -1;
  private Activity activity;
  private List<ButtonModel> buttons;

  public ButtonAdapter(Activity activity, List<ButtonModel> buttons) {
    this.activity = activity;
    this.buttons = buttons;
    // Building a new adapter clears any selection made for an earlier one.
    selectedIndex = -1;
  }

  /**
   * Only stores the index. Rows that are already bound keep their colors until they are bound
   * again, for example after notifyDataSetChanged.
   */
  public static void setSelectedIndex(int selectedIndex) {
    ButtonAdapter.selectedIndex = selectedIndex;
  }

  @NonNull
  @Override
  public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinoitem_first_header, parent, false);
    ButtonViewHolder viewHolder = new ButtonViewHolder(itemView);

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {

    ButtonModel currentButton = buttons.get(position);
    holder.titleView.setText(currentButton.getName());

    // The value of getId() is handed straight to Glide as the image model.
    Glide.with(activity).load(currentButton.getId()).into(holder.iconView);

    // Both branches set the colors, because a recycled view could otherwise keep the highlight
    // from the row it showed before.
    if (selectedIndex == position) {
      holder.iconView.setColorFilter(ActivityCompat.getColor(activity, R.color.textLightIndigo));
      holder.titleView.setTextColor(ActivityCompat.getColor(activity, R.color.textLightIndigo));
    } else {
      holder.iconView.setColorFilter(ActivityCompat.getColor(activity, R.color.maincolor));
      holder.titleView.setTextColor(ActivityCompat.getColor(activity, R.color.maincolor));
    }
  }

  @Override
  public int getItemCount() {
    return buttons.size();
  }

  class ButtonViewHolder extends RecyclerView.ViewHolder {

    ImageView iconView;
    TextView titleView;
    LinearLayout container;

    ButtonViewHolder(@NonNull View itemView) {
      super(itemView);

      titleView = itemView.findViewById(R.id.tv_item);
      iconView = itemView.findViewById(R.id.iv_item);
      container = itemView.findViewById(R.id.ll_item);

    }
  }


}
