/*
 * Presents a bottom-sheet dialog with two swipeable pages, stickers and emojis, and hands the
 * picked item to listeners held in static fields. setupDialog builds the sheet and the pager. The
 * emoji page fills from a string array of hex code points. The sticker page fills the shared paths
 * list from PNG files on disk; failing that, it fills it after a short delay on a worker thread,
 * either from the server or from a restored zip archive. A sticker tap loads a bitmap off the UI
 * thread for the ImageResultListener, and an emoji tap sends its text to the ToolClickListener;
 * both close the sheet. Hiding or cancelling the sheet notifies the FragmentListener.
 */
package com.melsano.man.shirt.photo.suit.editor.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.tabs.TabLayout;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.callbacks.FragmentListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.ImageResultListener;
import com.melsano.man.shirt.photo.suit.editor.callbacks.ToolClickListener;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinobottomsheet.BottomSheetUtils;
import com.melsano.man.shirt.photo.suit.editor.tinobottomsheet.ViewPagerBottomSheetBehavior;
import com.melsano.man.shirt.photo.suit.editor.tinobottomsheet.ViewPagerBottomSheetDialogFragment;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ZipRestorer;
import com.melsano.man.shirt.photo.suit.editor.tinomodels.GetEmojiData;

import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class StickerEmojiSheet extends ViewPagerBottomSheetDialogFragment {

    /**
     * Any path containing this text is decoded from a local file. Any other path is treated as
     * a full URL and loaded from the server.
     */
    private static String storageName = "storage";
    /**
     * Kept so that loadContent can anchor its no-connection snackbar. It is null until setupDialog
     * runs, and in that case a toast is used instead.
     */
    private View sheetView;
    /**
     * Sticker locations read by every StickerAdapter. The loaders replace, clear or fill this
     * list, and storageName decides how each entry is loaded.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private AppUtils helper;
    /**
     * Static, so a listener set through any instance applies to every sheet and stays set after
     * this one is dismissed, until it is replaced.
     */
    private static FragmentListener closeListener;
    private static ToolClickListener emojiListener;
    private static ImageResultListener stickerListener;

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // helper must exist before setupViewPager, because the sticker page reaches setupList and
        // loadContent, which both use it.
        helper = new AppUtils(getActivity());
        sheetView = View.inflate(getContext(), R.layout.tinodialog_bottom_sheet, null);
        Toolbar mToolbar = sheetView.findViewById(R.id.bottom_sheet_toolbar);
        mToolbar.setVisibility(View.GONE);

        // Both fields are assigned here because setupViewPager uses them at the end of this
        // method.
        tabLayout = sheetView.findViewById(R.id.bottom_sheet_tabs);
        viewPager = sheetView.findViewById(R.id.bottom_sheet_viewpager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        dialog.setContentView(sheetView);

        // The sheet's parent exists only after setContentView has placed the view, and both the
        // behavior and the background are applied to that parent.
        ViewPagerBottomSheetBehavior.from((View) sheetView.getParent()).setBottomSheetCallback(bottomSheetCallback);
        ((View) sheetView.getParent()).setBackgroundColor(getResources().getColor(R.color.white_trans));

        setupViewPager();
    }

    private ViewPagerBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Only the hidden state matters here: the listener is told first, and then the dialog
            // is dismissed.
            if (newState == ViewPagerBottomSheetBehavior.STATE_HIDDEN) {
                if (closeListener != null) {
                    closeListener.onFragmentEvent();
                }
                dismiss();
            }
        }
    };

    public void setFragmentListener(FragmentListener closeListener) {
        StickerEmojiSheet.closeListener = closeListener;
    }

    public void setToolClickListener(ToolClickListener emojiListener) {
        StickerEmojiSheet.emojiListener = emojiListener;
    }

    public void setImageResultListener(ImageResultListener stickerListener) {
        StickerEmojiSheet.stickerListener = stickerListener;
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Cancelling, for example with the back key, notifies the same listener that hiding does.
        super.onCancel(di);
        if (closeListener != null) {
            closeListener.onFragmentEvent();
        }
    }

    class SheetPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        SheetPagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Fixed at two pages: position 0 is stickers and position 1 is emojis, and any other
            // title falls to a blank.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return StickerEmojiSheet.this.getString(R.string.sticker);
                case 1:
                    return StickerEmojiSheet.this.getString(R.string.emoji);
                default:
                    return " ";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout;

            // Position 1 gets the emoji grid and any other position gets the sticker grid, whose
            // layout also uses the rvEmoji id.
            if (position == 1) {
                layout = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.tinofragment_emoji, container, false);
                RecyclerView rvEmoji = layout.findViewById(R.id.rvEmoji);
                // Four columns per row.
                rvEmoji.setLayoutManager(new GridLayoutManager(StickerEmojiSheet.this.getActivity(), 4));
                EmojiAdapter emojiAdapter = new EmojiAdapter();
                rvEmoji.setAdapter(emojiAdapter);
            } else {
                layout = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.tinofragment_sticker, container, false);
                RecyclerView rvSticker = layout.findViewById(R.id.rvEmoji);
                rvSticker.setLayoutManager(new GridLayoutManager(StickerEmojiSheet.this.getActivity(), 4));
                // May attach the adapter right away, or leave the grid empty until a background
                // load attaches one.
                setupList(rvSticker);
            }

            // The added view is itself the page key, which is why isViewFromObject compares by
            // identity and destroyItem removes that same view.
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

        StickerAdapter() {
        }

        @Override
        public int getItemCount() {
            // Reads the outer paths field on each call, so a list that a loader puts there later
            // is seen by this adapter too. Nothing here signals that change.
            return paths.size();
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinorow_sticker, parent, false);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            // Entries without storageName are remote: Glide loads Constants.emptyPath plus the
            // entry, and the spinner stays visible until the image is ready.
            if (!paths.get(position).contains(storageName)) {
                com.bumptech.glide.RequestBuilder<Drawable> thumbnail = com.bumptech.glide.Glide.with(Objects.requireNonNull(StickerEmojiSheet.this.getActivity()))
                        .load(Constants.emptyPath + paths.get(position));

                thumbnail.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                     com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                                     boolean isFirstResource) {
                        // The spinner is hidden only on success, so it stays on a failed load.
                        // Returning false lets Glide finish the request as usual.
                        holder.progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                     com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });

                // DiskCacheStrategy.ALL keeps both the downloaded data and the resized image on
                // disk, so a rebind can skip the network.
                thumbnail.apply(new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                        .into(holder.image);
            } else {
                // Local files are decoded synchronously on the UI thread. An unreadable file gives
                // null, which clears the image, and any exception or OutOfMemoryError is ignored.
                holder.progress.setVisibility(View.GONE);

                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(paths.get(position)).getPath());
                    holder.image.setImageBitmap(bitmap);
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        }

        class StickerHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ProgressBar progress;

            StickerHolder(View view) {
                super(view);
                image = view.findViewById(R.id.imgSticker);
                progress = view.findViewById(R.id.pb_loading);

                // The bitmap for the clicked position is built only when stickerListener is set.
                // dismiss() is called either way.
                view.setOnClickListener(v -> {
                    if (stickerListener != null) {
                        // A remote sticker is downloaded, so the bitmap is built off the UI thread
                        // and handed to the listener on it.
                        android.app.Activity activity = StickerEmojiSheet.this.getActivity();
                        // The position and the activity are read on the UI thread before the
                        // worker starts, so the worker uses the row that was tapped.
                        int position = getLayoutPosition();
                        new Thread(() -> {
                            Bitmap bitmap = loadBitmap(paths, position);
                            // Whatever loadBitmap returns is delivered to the listener, including
                            // the null that decodeFile gives for an unreadable file.
                            activity.runOnUiThread(() -> stickerListener.onImageResult(bitmap));
                        }).start();
                    }
                    // The sheet closes at once, before the bitmap is ready.
                    StickerEmojiSheet.this.dismiss();
                });
            }
        }
    }

    /**
     * This follows the same path rule as binding: files under storageName are decoded locally, and
     * every other path is downloaded as a full URL.
     */
    private static Bitmap loadBitmap(ArrayList<String> paths, int position) {
        if (paths.get(position).contains(storageName)) {
            return BitmapFactory.decodeFile(new File(paths.get(position)).getPath());
        } else {
            return AppUtils.downloadBitmap(Constants.emptyPath + paths.get(position));
        }
    }

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {
        ArrayList<String> emojis;

        EmojiAdapter() {
            // The list is built once per adapter, when the emoji page is instantiated, and
            // getActivity() must be non-null at that moment.
            emojis = emojiList(Objects.requireNonNull(StickerEmojiSheet.this.getActivity()));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        @Override
        public EmojiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tinorow_emoji, parent, false);
            return new EmojiHolder(view);
        }

        @Override
        public void onBindViewHolder(EmojiHolder holder, int position) {
            holder.label.setText(emojis.get(position));
        }

        class EmojiHolder extends RecyclerView.ViewHolder {
            TextView label;

            EmojiHolder(View view) {
                super(view);
                label = view.findViewById(R.id.txtEmoji);
                view.setOnClickListener(v -> {
                    if (emojiListener != null) {
                        // Sends the emoji text of the tapped row, which is an empty string for an
                        // entry that did not parse.
                        emojiListener.onToolClick(emojis.get(getLayoutPosition()));
                    }
                    StickerEmojiSheet.this.dismiss();
                });
            }
        }
    }

    private static ArrayList<String> emojiList(Context context) {
        ArrayList<String> emojiList = new ArrayList<>();
        Resources res = context.getResources();
        String[] emojis = res.getStringArray(R.array.emoji_item);
        // Each array entry yields exactly one item, so an entry that fails to parse still takes a
        // cell in the grid.
        for (String i : emojis) emojiList.add(toEmoji(i));
        return emojiList;
    }

    private static String codePointToString(int code) {
        // Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
        // that. An invalid code point throws, and toEmoji catches it.
        return new String(Character.toChars(code));
    }

    // Parses a hex code point after a two-character prefix, e.g. "0x1F600"
    private static String toEmoji(String hex) {
        String emoji = "";
        try {
            // For "0x1F600", substring(2) is "1F600", which parses to 128512. A string shorter
            // than two characters, or one with bad hex, throws and leaves the empty string.
            int code = Integer.parseInt(hex.substring(2), 16);
            emoji = codePointToString(code);
        } catch (OutOfMemoryError | Exception ignored) {
        }

        return emoji;
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void setupViewPager() {
        // With only two pages, a limit of 1 keeps both pages alive, so the sticker grid is not
        // rebuilt when swiping back to it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new SheetPagerAdapter(getContext()));
        tabLayout.setupWithViewPager(viewPager);

        BottomSheetUtils.setupViewPager(viewPager);
    }

    private void setupList(RecyclerView view) {
        // An empty list is first refilled from PNG files in the app folder for
        // Constants.emojiCategory. A null list skips this step and goes straight to the background
        // load.
        if (paths != null && paths.size() <= 0)
            paths = helper.getPngPaths(helper.getApkFolderPath() + Constants.emojiCategory);

        if (paths != null && paths.size() > 0)
            view.setAdapter(new StickerAdapter());
        else {
            // The progress indicator is shown here, and a worker waits 500 ms before calling
            // loadContent, which therefore runs off the UI thread. The finally block makes it run
            // even after an interrupt.
            helper.showProgress(getString(R.string.please_wait));
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException ignored) {
                    } finally {
                        loadContent(view);
                    }
                }
            }.start();
        }
    }

    private void loadContent(RecyclerView recyclerView) {
        // There are three outcomes: online with a hash sends a request, online without a hash only
        // stores one, and offline restores the sticker zip if it exists.
        if (helper.isInternetAvailable()) {
            if (AppUtils.isNonEmpty(AppUtils.signatureHash)) {
                // Retrofit's enqueue runs the call in the background and, on Android, delivers the
                // callbacks on the main thread.
                retrofit2.Call<GetEmojiData> call = helper.api.GetEmoji(AppUtils.signatureHash);
                call.enqueue(new retrofit2.Callback<GetEmojiData>() {
                    @Override
                    public void onResponse(retrofit2.Call<GetEmojiData> call, Response<GetEmojiData> response) {
                        try {
                            // A response code of "1", compared ignoring case, counts as success.
                            // Any other code shows the server message. If the body is null, an
                            // exception is thrown, caught, the progress bar hidden and an error shown.
                            if (response.body().getResponseCode().equalsIgnoreCase("1")) {
                                // A fresh list replaces paths, so StickerAdapters already in place
                                // also read the server entries.
                                paths = new ArrayList<>();
                                paths.addAll(helper.sortByNumber(
                                        (ArrayList) response.body().getGetEmoji()));
                                // The adapter is attached directly, even to an empty list, for
                                // which setupList would start another load.
                                recyclerView.setAdapter(new StickerAdapter());
                                helper.hideProgress();
                            } else
                                helper.showToast(response.body().getResponseMsg());
                        } catch (Exception ignored) {
                            helper.hideProgress();
                            helper.showToast(recyclerView.getContext().getString(R.string.something_went_wrong));
                        }

                        // Runs after every branch, so the progress bar is also hidden when the
                        // server returns a non-success code.
                        helper.hideProgress();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<GetEmojiData> call, Throwable t) {
                        // A network failure only hides the progress bar. No message is shown, and
                        // the grid stays as it was.
                        helper.hideProgress();
                    }
                });
            } else {
                // No request is sent on this pass. The hash is stored so that a later load can use
                // it. This runs on the loading thread, so the toast is posted to the UI thread.
                AppUtils.signatureHash = helper.getSignatureHash();
                recyclerView.post(() -> helper.showToast(recyclerView.getContext().getString(R.string.invalid_request)));
                helper.hideProgress();
            }
        } else {
            // The offline copy is expected at Constants.appDataDir plus the category name and
            // ".zip".
            File zipFile = new File(Constants.appDataDir + Constants.emojiCategory + ".zip");
            if (zipFile.exists()) {
                // Clearing paths lets the list below be re-read from the storage directory after
                // the zip is restored.
                if (paths != null) paths.clear();

                new ZipRestorer(recyclerView.getContext(), zipFile,
                        Constants.emojiCategory).restore();

                try {
                    // The UI rebuild is posted only when getActivity() is non-null and not destroyed. Any
                    // exception here is dropped.
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        getActivity().runOnUiThread(() -> {
                            if (paths == null)
                                paths = new ArrayList<>();
                            // Not through setupList, which would restore the zip again when it
                            // holds no sticker.
                            paths.addAll(helper.getPngPaths(helper.getApkFolderPath() + Constants.emojiCategory));
                            recyclerView.setAdapter(new StickerAdapter());
                        });
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Without a zip there is nothing to show. The snackbar needs sheetView, and a
                // toast is used when it is null.
                if (sheetView != null)
                    helper.showSnackbar(sheetView, recyclerView.getContext().getString(R.string.no_internet));
                else
                    helper.showToast(getString(R.string.no_internet));
            }

            // This can run before the posted list rebuild has run.
            helper.hideProgress();
        }
    }

    /**
     * Exposes the path rule text to other classes in the package.
     */
    static String getStorageName() {
        return storageName;
    }
}
