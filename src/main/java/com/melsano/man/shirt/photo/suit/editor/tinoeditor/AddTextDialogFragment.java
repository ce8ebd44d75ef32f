/*
 * Full-screen dialog that collects text with a colour and a font, and passes them to a listener
 * when Done is tapped with non-empty text. newInstance puts the text and colour in arguments and
 * shows the fragment itself. onViewCreated wires the views, builds a Fetch downloader and lists
 * fonts from local storage; if none are found, it downloads and unpacks a font archive once. The
 * chosen font and the last activity live in static fields shared by all instances, so a dialog
 * from the one-argument newInstance starts with the last font picked.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.adapter.FontAdapter;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ZipRestorer;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

public class AddTextDialogFragment extends DialogFragment {
    public static final String TAG = AddTextDialogFragment.class.getSimpleName();

    private InputMethodManager inputMethodManager;
    private EditText inputEditText;
    private TextView doneTextView;
    private TextView colorTextView;
    /**
     * Colour sent to the listener on Done; it starts from the extra_color_code argument and
     * changes only when the picker's OK button is pressed.
     */
    private int textColor;
    /**
     * Static, so every instance shares it: newInstance sets it, picking a font in the list
     * overwrites it, and the one-argument newInstance passes on whatever value is left.
     */
    public static Typeface fontTypeface = null;

    public AddTextDialogFragment() {

    }

    /**
     * Static and set by both newInstance overloads and by onViewCreated, which also runs when the
     * system recreates the dialog. onViewCreated uses it for the Fetch
     * configuration, AppUtils and the input method service.
     */
    static Activity activity;
    /**
     * Set through setTextAddListener; while it is null, Done still dismisses the dialog but
     * reports nothing.
     */
    private OnTextAddListener listener;

    public interface OnTextAddListener {
        void onTextAdded(String inputText, int colorCode, Typeface font);
    }

    /**
     * Opens an empty dialog with white text and whatever font the static field currently holds.
     */
    public static AddTextDialogFragment newInstance(AppCompatActivity activity) {
        AddTextDialogFragment.activity = activity;
        return newInstance(activity, "", ContextCompat.getColor(activity, R.color.white), fontTypeface);
    }

    /**
     * Shows the fragment before returning it, so the caller attaches the listener afterwards; it
     * only has to be in place before Done is tapped.
     */
    public static AddTextDialogFragment newInstance(AppCompatActivity activity, String inputText, int colorCode, Typeface font) {
        AddTextDialogFragment.activity = activity;

        Bundle args = new Bundle();
        args.putString("extra_input_text", inputText);
        args.putInt("extra_color_code", colorCode);
        // The font is kept in the static field, not in the Bundle; only the text and colour go
        // into the arguments.
        fontTypeface = font;
        AddTextDialogFragment fragment = new AddTextDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Stretches the dialog window over the whole screen and clears its background, so only the
        // inflated layout is visible.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tinoadd_text_dialog, container, false);
    }

    /**
     * Created in onViewCreated and closed in onDestroy; loadFonts can reach it through
     * downloadFontZip, so it has to exist before the first loadFonts call.
     */
    private Fetch fetchInstance;

    AppUtils appUtils;
    /**
     * Once true, an empty font list leads to the failure toast instead of another download, so
     * each dialog downloads at most once.
     */
    private boolean fontDownloadTried;
    ProgressBar fontProgressBar;
    RecyclerView fontRecycler;
    FontAdapter fontAdapter;

        /**
         * onCompleted unpacks the archive and lists the fonts again; onError lists them too. If
         * there are still no fonts, loadFonts stops the progress and shows a failure.
         */
        private final com.tonyodev.fetch2.FetchListener downloadListener = new AbstractFetchListener() {
            // The callbacks from here through onQueued are empty, so cancelling or pausing a
            // download leaves the progress bar showing.
            @Override
            public void onDeleted(@NonNull Download download) {

            }

            @Override
            public void onRemoved(@NonNull Download download) {

            }

            @Override
            public void onCancelled(@NonNull Download download) {
            }
            @Override
            public void onAdded(@NonNull Download download) {

            }
            @Override
            public void onResumed(@NonNull Download download) {

            }
            @Override
            public void onPaused(@NonNull Download download) {

            }
            @Override
            public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

            }
            @Override
            public void onQueued(@NonNull Download download, boolean waitingOnNetwork) {

            }
            @Override
            public void onCompleted(@NonNull Download download) {
                // fontDownloadTried is already true here, so if unpacking yields no fonts,
                // loadFonts ends with the failure toast rather than a second download.
                ZipRestorer restorer = new ZipRestorer(getActivity(), new File(download.getFile()));
                restorer.restore();
                loadFonts();
            }
            @Override
            public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                // The download error itself is not shown; loadFonts decides between fonts already
                // on disk and the failure toast.
                super.onError(download, error, throwable);
                loadFonts();
            }

        };





    /**
     * Opens a flower wheel with density 12 that always starts at textLightIndigo, not at the
     * current textColor. Picking a colour and Cancel do nothing, so the text colour changes only
     * on OK. Any exception while building or showing the picker is dropped and no picker appears.
     */
    private void showColorPicker(){
        try {
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder
                    .with(getActivity())
                    .setTitle("Choose color");
            builder
                    .initialColor(getResources().getColor(R.color.textLightIndigo))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener( new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            inputEditText.setTextColor(selectedColor);
                            // The hint colour follows the choice, so an empty field also shows the
                            // picked colour.
                            inputEditText.setHintTextColor(selectedColor);
                            textColor = selectedColor;
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();
        }catch (Exception e){
        }

    }

    /**
     * A non-empty font list is bound on the UI thread. A null or empty list shows the progress bar
     * and starts the download instead, once per dialog; after that it hides the progress bar and
     * shows a failure.
     */
    private void loadFonts() {
        ArrayList<Typeface> fonts = appUtils
                .getTypefaces(appUtils.getApkFolderPath() + Constants.fontCategory);

        if (fonts != null && fonts.size() > 0)
            getActivity().runOnUiThread(() -> {
                try {
                    fontProgressBar.setVisibility(View.GONE);
                    fontAdapter = new FontAdapter(getActivity(), fonts);

                    // A null typeface, or a missing EditText, leaves both the static font and the
                    // field unchanged.
                    fontAdapter.setOnFontSelectedListener(typeface -> {
                        if (typeface != null)
                            if (inputEditText != null) {
                                fontTypeface=typeface;
                                inputEditText.setTypeface(typeface);
                            }
                    });
                    fontRecycler.setAdapter(fontAdapter);
                } catch (Exception e) {
                    // A failure while building the adapter is only logged, and the list stays
                    // unbound.
                    e.printStackTrace();
                }
            });
        else if (fontDownloadTried) {
            fontProgressBar.setVisibility(View.GONE);
            appUtils.showToast(getString(R.string.something_went_wrong));
        }
        else {
            // fonts are not on disk yet: fetch the archive, onCompleted reloads them
            fontProgressBar.setVisibility(View.VISIBLE);
            downloadFontZip();
        }
    }

    private void downloadFontZip() {
        // The flag is set before enqueueing, so a reload triggered by the listener cannot queue a
        // second download.
        fontDownloadTried = true;
        // Saved as font.zip directly in the app folder path; onCompleted hands that file to
        // ZipRestorer.
        Request request = new Request(Constants.websiteUrl + "/Suit_App/ManShirtPhotoSuitEditor/font/font.zip", appUtils.getApkFolderPath() + "font.zip");
        // REPLACE_EXISTING lets this request replace an earlier download of the same file.
        request.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
        // Both enqueue callbacks are empty; progress and results arrive only through
        // downloadListener.
        fetchInstance.enqueue(request, updatedRequest -> {}, error -> {});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kept inside try because fetchInstance stays null when onViewCreated failed before
        // creating it; the listener is removed before the instance is closed.
        try {
            fetchInstance.removeListener(downloadListener);
            fetchInstance.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception silently stops the rest of the setup, leaving later views without their
        // listeners.
        try {
            // Refreshes the static activity, so a dialog recreated by the system works with its
            // current activity.
            activity = getActivity();
            // One download at a time, in its own namespace; getInstance returns a Fetch for this
            // configuration.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(activity)
                    .setDownloadConcurrentLimit(1)
                    .setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.PARALLEL))
                    .setNamespace("DownloadListActivity")
                    .build();
            fetchInstance = Fetch.Impl.getInstance(fetchConfiguration);
            appUtils = new AppUtils(activity);

            inputEditText = view.findViewById(R.id.add_text_edit_text);
            inputEditText.requestFocus();

            fontProgressBar = view.findViewById(R.id.pb_fonts);
            colorTextView = view.findViewById(R.id.tv_add_color);
            inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            doneTextView = view.findViewById(R.id.add_text_done_tv);
            fontRecycler = view.findViewById(R.id.add_text_color_picker_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                    LinearLayoutManager.HORIZONTAL, false);
            fontRecycler.setLayoutManager(layoutManager);
            fontRecycler.setHasFixedSize(true);
            // Runs only after fetchInstance and appUtils exist, because an empty font folder goes
            // straight to downloadFontZip.
            loadFonts();
            // Text and colour come from the arguments; the hint colour keeps the layout's value
            // until the picker changes it.
            inputEditText.setText(getArguments().getString("extra_input_text"));
            textColor = getArguments().getInt("extra_color_code");
            inputEditText.setTextColor(textColor);
            inputEditText.setTypeface(fontTypeface);
            // Forces the keyboard open; Done hides it again before dismissing.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            doneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    dismiss();
                    // The EditText is still held by the field, so its text can be read after
                    // dismiss; an empty string skips the listener.
                    String inputText = inputEditText.getText().toString();
                    if (!TextUtils.isEmpty(inputText) && listener != null) {
                        listener.onTextAdded(inputText, textColor, fontTypeface);
                    }
                }
            });

            colorTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showColorPicker();
                }
            });

            // Registered after loadFonts may already have queued the download; onDestroy removes
            // it again.
            fetchInstance.addListener(downloadListener);
        }catch (Exception e){
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            // Shows the dialog through a plain add-and-commit transaction; any exception, such as
            // a commit after state is saved, is dropped and nothing appears.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }catch (Exception e){
        }
    }

    public void setTextAddListener(OnTextAddListener textAddListener) {
        listener = textAddListener;
    }

}
