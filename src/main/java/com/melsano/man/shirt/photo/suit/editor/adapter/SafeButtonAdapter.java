/*
 * RecyclerView adapter with the same rows and highlight rule as ButtonAdapter, a title plus a
 * Glide icon colored by whether its position equals a static selectedIndex. Inflation is wrapped
 * in a try that swallows failures. Binding catches any Exception or OutOfMemoryError and shows a
 * toast through AppUtils. Unlike ButtonAdapter, the constructor does not reset the selection, so
 * an index set earlier carries over to new instances.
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
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;

import java.util.List;

public class SafeButtonAdapter extends RecyclerView.Adapter<SafeButtonAdapter.SafeButtonViewHolder> {

    /**
     * Static, shared by all SafeButtonAdapter instances, and separate from ButtonAdapter's index.
     * -1 highlights no row, and the constructor leaves whatever value is already here.
     */
    private static int selectedIndex = -1;
    private Activity activity;
    private List<ButtonModel> buttons;
    private AppUtils utils;
    private String layoutType;

    public SafeButtonAdapter(Activity activity, List<ButtonModel> buttons, String layoutType) {
        this.activity = activity;
        this.buttons = buttons;
        this.layoutType = layoutType;
        // utils is used only to show the toast when binding fails.
        utils = new AppUtils(activity);
    }

    public static void setSelectedIndex(int selectedIndex) {
        SafeButtonAdapter.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public SafeButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = null;
        try {
            // Both branches of the conditional yield parent.getContext(), so layoutType does not
            // change the inflated layout. A null layoutType makes equalsIgnoreCase throw, and the
            // catch absorbs that, so itemView stays null and null is passed on to the holder.
            itemView = LayoutInflater.from(layoutType.equalsIgnoreCase("first") ? parent.getContext() :parent.getContext()).inflate(R.layout.tinoitem_first_header, parent, false);
        } catch (Exception ignored) {
        }

        SafeButtonViewHolder viewHolder = new SafeButtonViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SafeButtonViewHolder holder, int position) {

        // Any exception or OutOfMemoryError while binding, such as a bad position or a Glide
        // failure, shows a toast instead of ending the app. The row keeps whatever it showed
        // before.
        try {
            ButtonModel currentButton = buttons.get(position);
            holder.titleView.setText(currentButton.getName());

            Glide.with(activity).load(currentButton.getId()).into(holder.iconView);

            // Both branches set the colors so that a recycled view drops a highlight left over
            // from its previous row.
            if (selectedIndex == position) {
                holder.iconView.setColorFilter(ActivityCompat.getColor(activity, R.color.textLightIndigo));
                holder.titleView.setTextColor(ActivityCompat.getColor(activity, R.color.textLightIndigo));
            } else {
                holder.iconView.setColorFilter(ActivityCompat.getColor(activity, R.color.maincolor));
                holder.titleView.setTextColor(ActivityCompat.getColor(activity, R.color.maincolor));
            }
        } catch (Exception | OutOfMemoryError e) {
            utils.showToast(activity.getString(R.string.something_went_wrong));
        }

    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    class SafeButtonViewHolder extends RecyclerView.ViewHolder {

        /**
         * These annotations are not checked at runtime, and findViewById returns null when an id
         * is missing from the layout.
         */
        @NonNull
        ImageView iconView;

        @NonNull
        TextView titleView;

        @NonNull
        LinearLayout container;

        SafeButtonViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_item);
            iconView = itemView.findViewById(R.id.iv_item);
            container = itemView.findViewById(R.id.ll_item);

        }
    }


}
