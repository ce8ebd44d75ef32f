/*
 * RecyclerView adapter in which each row shows the same sample string from R.string.abc, drawn in
 * one Typeface from the list. Clicking a row passes the typeface at the clicked position to the
 * listener, if one was set with setOnFontSelectedListener.
 */
package com.melsano.man.shirt.photo.suit.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsano.man.shirt.photo.suit.editor.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private Context context;
    private List<Typeface> typefaces;
    /**
     * Stays null until setOnFontSelectedListener is called, and until then clicks do nothing.
     */
    private OnFontSelectedListener listener;

    public FontAdapter(Context context, List<Typeface> typefaces) {
        this.context = context;
        this.typefaces = typefaces;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinoitem_typeface_font, parent, false);
        FontViewHolder view = new FontViewHolder(itemView);

        return view;

    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {

        Typeface typeface = typefaces.get(position);

        // Every row shows the same text, so only the typeface tells the rows apart.
        holder.fontView.setText(context.getResources().getString(R.string.abc));
        holder.fontView.setTypeface(typeface);

    }

    @Override
    public int getItemCount() {
        return typefaces.size();
    }

    /**
     * The listener can be set or replaced at any time, because the click handler reads this field
     * when a click happens.
     */
    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        TextView fontView;

        FontViewHolder(@NonNull View itemView) {
            super(itemView);

            fontView = itemView.findViewById(R.id.tv_font);

            // The typeface is looked up when the row is clicked, by position, not captured at bind
            // time.
            itemView.setOnClickListener(v -> {
                // The null check lets the adapter run without a listener, and clicks are simply
                // ignored then.
                if (listener != null)
                    listener.onFontSelected(typefaces.get(getAdapterPosition()));
            });

        }

    }

    public interface OnFontSelectedListener {

        void onFontSelected(Typeface typeface);

    }

}
