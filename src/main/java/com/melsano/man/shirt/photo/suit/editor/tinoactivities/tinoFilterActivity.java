/*
 * Applies a preset photofilters filter plus brightness, saturation and contrast adjustments to the
 * edited image, and saves the result as a PNG. onCreate decodes Constants.editedImagePath into
 * originalBitmap and sets up a pager with a filter list fragment and an adjustment fragment, both
 * of which report back to this activity. A preset is applied to a fresh copy of originalBitmap and
 * kept as editedBitmap. Moving a slider previews only that one adjustment, and releasing it
 * applies all three to editedBitmap to produce previewBitmap. Saving writes previewBitmap and
 * hands it to the static listener, while the up button and back rewrite the file from
 * tinofinal_Activity.resultBitmap instead.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.adapter.TabPagerAdapter;
import com.melsano.man.shirt.photo.suit.editor.callbacks.FilterResultListener;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.fragments.EditImageFragment;
import com.melsano.man.shirt.photo.suit.editor.fragments.FilterListFragment;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class tinoFilterActivity extends AppCompatActivity implements FilterListFragment.FilterListener, EditImageFragment.AdjustListener {
    static {
        // Loaded when the class initialises, so the native code is in place before any
        // Filter.processFilter call.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * originalBitmap is the decoded source, editedBitmap is that image with the chosen preset, and
     * previewBitmap is what saveResult writes.
     */
    Bitmap originalBitmap;
    Bitmap previewBitmap;
    Bitmap editedBitmap;
    TabLayout tabLayout;
    ImageView previewImage;
    ViewPager viewPager;
    FilterListFragment filterFragment;
    EditImageFragment editFragment;
    /**
     * Neutral values: brightness 0 and saturation and contrast of 1.0 leave the image unchanged
     * when onTrackingStop applies all three.
     */
    int brightness = 0;
    float saturation = 1.0f;
    float contrast = 1.0f;
    View rootView;
    private AppUtils toolHelper;

    /**
     * Static, so one listener serves every instance; saveResult calls it only after the file is
     * written.
     */
    static FilterResultListener listener;

    /**
     * The null check is needed because editFragment exists only after setupViewPager; the stored
     * values are reset along with the sliders so the two stay in step.
     */
    private void resetFilters() {
        if (editFragment != null) {
            editFragment.resetSliders();
        }
        brightness = 0;
        saturation = 1.0f;
        contrast = 1.0f;
    }

    /**
     * Tabs follow addFragment order, filters first and then adjustments; both fragments call back
     * into this activity through the listeners set here.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        filterFragment = new FilterListFragment();
        filterFragment.setFilterListener(this);
        editFragment = new EditImageFragment();
        editFragment.setAdjustListener(this);

        adapter.addFragment(filterFragment, getString(R.string.tab_filters));
        adapter.addFragment(editFragment, getString(R.string.tab_edit));

        viewPager.setAdapter(adapter);
    }

    private void loadBitmap(Bitmap bitmap) {
        try {
            originalBitmap = bitmap;
            // Two separate mutable ARGB_8888 copies, so filtering and adjusting never touch
            // originalBitmap, which each later preset starts from.
            editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            previewBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            previewImage.setImageBitmap(originalBitmap);
        } catch (Exception | OutOfMemoryError ignored) {
            toolHelper.showToast(getString(R.string.image_invalid));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            saveResult();
            return true;
        }
        // Rewrites the edited file from tinofinal_Activity.resultBitmap and finishes without
        // calling the listener. Only IOException is caught here.
        if (item.getItemId() == android.R.id.home) {
            toolHelper.showProgress(this.getString(R.string.please_wait));

            if (tinofinal_Activity.resultBitmap !=null) {
                try {
                    String SavePath = toolHelper.getApkFolderPath();

                    File f = new File(SavePath, Constants.editedFileName + ".png");
                    f.createNewFile();
                    int quality = 0;

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    tinofinal_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, quality, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fo = new FileOutputStream(f);
                    try {
                    fo.write(byteArray);
                    fo.flush();
                    } finally {
                    fo.close();
                    }

                } catch (IOException e) {
                    toolHelper.hideProgress();
                    toolHelper.showToast(getString(R.string.something_went_wrong));
                }
            }



            toolHelper.hideProgress();
            finish();
        }
        // The home branch also falls through to the superclass after finish; only action_save
        // returns early.
        return super.onOptionsItemSelected(item);
    }

    private void saveResult() {
        try {
            // With no image loaded, save does nothing and the activity stays open.
            if (previewBitmap == null)
                return;
            Bitmap finalImage = previewBitmap;
            try {
                String outFileFullPath = "";
                String SavePath = toolHelper.getApkFolderPath();

                File f = new File(SavePath, Constants.editedFileName + ".png");
                outFileFullPath = f.getPath();
                f.createNewFile();
                // PNG ignores the quality value, so 0 still gives a lossless file.
                int quality = 0;

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                finalImage.compress(Bitmap.CompressFormat.PNG, quality, bytes);
                byte[] byteArray = bytes.toByteArray();

                FileOutputStream fo = new FileOutputStream(f);
                try {
                fo.write(byteArray);
                fo.flush();
                } finally {
                fo.close();
                }

                if (!outFileFullPath.equalsIgnoreCase("")) {
                    // The listener receives the in-memory bitmap, not the file.
                    if (listener != null)
                        listener.onFilterResult(finalImage);

                    finish();
                }
            }catch (IOException e) {
                toolHelper.showToast(getString(R.string.something_went_wrong));
            }
        } catch (Exception | OutOfMemoryError e) {
            toolHelper.showToast(getString(R.string.something_went_wrong));
        }

    }

    public void setListener(FilterResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            try {
                toolHelper.hideProgress();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFilterSelected(com.zomato.photofilters.imageprocessors.Filter filter) {
        // Sliders and values are reset first so a new preset starts with neutral adjustments; it
        // is applied to a fresh copy of originalBitmap, so choosing two presets in a row does not
        // stack them.
        resetFilters();
        editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(filter.processFilter(editedBitmap));
        previewBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void onBrightnessChanged(int brightness) {
        this.brightness = brightness;
        com.zomato.photofilters.imageprocessors.Filter myFilter = new com.zomato.photofilters.imageprocessors.Filter();
        myFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(brightness));
        // Live preview applies only this one adjustment to a copy of editedBitmap. previewBitmap
        // itself changes only in onTrackingStop.
        previewImage.setImageBitmap(myFilter.processFilter(editedBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onSaturationChanged(float saturation) {
        // As with brightness, the live preview shows only saturation; the other stored values show
        // again when the slider is released.
        this.saturation = saturation;
        com.zomato.photofilters.imageprocessors.Filter myFilter = new com.zomato.photofilters.imageprocessors.Filter();
        myFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(saturation));
        previewImage.setImageBitmap(myFilter.processFilter(editedBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onContrastChanged(float contrast) {
        // Same single-adjustment preview as the other two sliders.
        this.contrast = contrast;
        com.zomato.photofilters.imageprocessors.Filter myFilter = new com.zomato.photofilters.imageprocessors.Filter();
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        previewImage.setImageBitmap(myFilter.processFilter(editedBitmap.copy(Bitmap.Config.ARGB_8888, true)));
    }

    @Override
    public void onTrackingStart() {

    }

    @Override
    public void onTrackingStop() {
        // Sub-filters run in the order added, always on a fresh copy of editedBitmap, so repeated
        // releases do not compound. For example, with brightness set to 20 and contrast then
        // dragged to 1.2, the drag previews contrast alone, and on release previewBitmap gets
        // brightness 20, contrast 1.2 and saturation 1.0 together.
        Bitmap bitmapChange = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        com.zomato.photofilters.imageprocessors.Filter myFilter = new com.zomato.photofilters.imageprocessors.Filter();
        myFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter(brightness));
        myFilter.addSubFilter(new ContrastSubFilter(contrast));
        myFilter.addSubFilter(new com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter(saturation));

        previewBitmap = myFilter.processFilter(bitmapChange);
        previewImage.setImageBitmap(previewBitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tinoactivity_filter);
        toolHelper = new AppUtils(this);


        previewImage = findViewById(R.id.image_preview);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_title_main));
        String file = Constants.editedImagePath;
        String uri = new File(file).getPath();
        try {
            // The pager is built only when decoding succeeds; an empty path, a failed decode or an
            // exception all end with finish and no pager.
            if (!uri.isEmpty()) {
                Bitmap selectedImage = BitmapFactory.decodeFile(uri);
                if (selectedImage != null) {
                    loadBitmap(selectedImage);
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    if (rootView == null)
                        toolHelper.showToast(getString(R.string.image_invalid));
                    else
                        toolHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                    finish();
                }
            } else {
                if (rootView == null)
                    toolHelper.showToast(getString(R.string.image_invalid));
                else
                    toolHelper.showSnackbar(rootView, getString(R.string.image_invalid));
                finish();
            }
        } catch (Exception ex) {
            finish();
        }


    }

    @Override
    public void onBackPressed() {

        // Called on the main thread, runOnUiThread runs the block at once, so the rewrite finishes
        // before hideProgress and finish below; only IOException is caught here.
        tinoFilterActivity.this.runOnUiThread(() -> {

                // Write the current final image back to the edited file
                toolHelper.showProgress(tinoFilterActivity.this.getString(R.string.please_wait));
                if (tinofinal_Activity.resultBitmap !=null) {
                    try {
                        String SavePath = toolHelper.getApkFolderPath();

                        File f = new File(SavePath, Constants.editedFileName + ".png");
                        f.createNewFile();
                        int quality = 0;

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        tinofinal_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, quality, bytes);
                        byte[] byteArray = bytes.toByteArray();

                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                        fo.write(byteArray);
                        fo.flush();
                        } finally {
                        fo.close();
                        }

                    } catch (IOException e) {
                        toolHelper.hideProgress();
                        toolHelper.showToast(getString(R.string.something_went_wrong));
                    }
                }

        });
        toolHelper.hideProgress();
        finish();
        super.onBackPressed();
    }
}
