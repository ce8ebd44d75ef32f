/*
 * Turns three seek bars into image adjustment values and passes them to an AdjustListener.
 * Brightness goes out as an integer offset, and contrast and saturation as float multipliers.
 * Touch start and stop are passed on so the listener can bracket a drag. Events that occur before
 * a listener is set are dropped.
 */
package com.melsano.man.shirt.photo.suit.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.melsano.man.shirt.photo.suit.editor.R;

public class EditImageFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private AppCompatSeekBar brightnessBar, contrastBar, saturationBar;
    private AdjustListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tinofragment_edit_image, container, false);
        brightnessBar = v.findViewById(R.id.seekbar_brightness);
        contrastBar = v.findViewById(R.id.seekbar_contrast);
        saturationBar = v.findViewById(R.id.seekbar_saturation);

        // Brightness runs from 0 to 200 with 100 in the middle, which onProgressChanged maps to
        // -100..100, so the start value means no change.
        brightnessBar.setMax(200);
        brightnessBar.setProgress(100);

        // Contrast progress from 0 to 20 becomes (progress + 10) * 0.1, that is 1.0 to 3.0, so
        // progress 0 gives the neutral 1.0.
        contrastBar.setMax(20);
        contrastBar.setProgress(0);

        // Saturation progress from 0 to 30 becomes progress * 0.1, that is 0.0 to 3.0, and the
        // start value 10 gives 1.0.
        saturationBar.setMax(30);
        saturationBar.setProgress(10);

        // Listeners are attached only after the start values are set, so those values are not
        // reported.
        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);

        return v;
    }

    public void setAdjustListener(AdjustListener adjustListener) {
        this.listener = adjustListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs the views created in onCreateView. A bar whose value changes here reports its neutral
     * value through onProgressChanged, which ignores fromUser.
     */
    public void resetSliders() {
        brightnessBar.setProgress(100);
        contrastBar.setProgress(0);
        saturationBar.setProgress(10);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            if (seekBar.getId() == R.id.seekbar_brightness) {
                listener.onBrightnessChanged(progress - 100);
            }

            if (seekBar.getId() == R.id.seekbar_contrast) {
                progress += 10;
                float floatVal = .10f * progress;
                listener.onContrastChanged(floatVal);
            }

            if (seekBar.getId() == R.id.seekbar_saturation) {
                float floatVal = .10f * progress;
                listener.onSaturationChanged(floatVal);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onTrackingStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onTrackingStop();
    }

    public interface AdjustListener {
        void onBrightnessChanged(int brightness);

        void onSaturationChanged(float saturation);

        void onContrastChanged(float contrast);

        void onTrackingStart();

        void onTrackingStop();
    }

}
