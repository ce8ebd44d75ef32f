/*
 * Builds serializable records for image and text items with fixed starting values. The two static
 * factories create a throwaway ItemFactory only to host inner-class instances, and each item then
 * holds its own fields. Layout parameters are kept as a ParamsSnapshot captured on set and rebuilt
 * on get. An image's bitmap is kept as bytes produced through AISPreference, since neither of
 * these Android types is java.io.Serializable.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.melsano.man.shirt.photo.suit.editor.tinomodels.AISPreference;

import java.io.Serializable;

/**
 * Implements Serializable because serializing an instance of the non-static inner classes also
 * writes their enclosing ItemFactory instance.
 */
public class ItemFactory implements Serializable {


    public static ImageItem createImageItem(String extractedPath) {

        // ImageItem is an inner class, so an enclosing instance is needed to construct one; that
        // instance carries no state of its own.
        ItemFactory i = new ItemFactory();

        ImageItem imageItem = i.new ImageItem();
        imageItem.paddingLeft = 2f;
        imageItem.paddingTop = 2f;
        imageItem.width = 30;
        imageItem.height = 30;
        imageItem.alpha = 0;
        imageItem.name = "";
        imageItem.flagA = 255;
        imageItem.flipped = 0;
        imageItem.flagC = -1;
        imageItem.path = extractedPath;
        imageItem.locked = false;
        // With no snapshot, getLayoutParams returns null until setLayoutParams is called.
        imageItem.layout =null;

        return imageItem;
    }

    public static TextItem createTextItem(String text) {
        ItemFactory it = new ItemFactory();

        // Same enclosing-instance requirement as createImageItem; TextItem cannot be built without
        // an ItemFactory.
        TextItem textItem = it.new TextItem();

        textItem.paddingLeft = 5f;
        textItem.paddingTop = 5f;
        textItem.textSize = 50 ;
        textItem.lineSpacing = 30;
        textItem.outlineWidth = 0;
        textItem.text = text;
        textItem.hintText = "Double tap to edit";
        textItem.textColor = "#000000";
        textItem.fontName = "";
        textItem.rotation = 0;
        textItem.fontPath = "";
        textItem.alpha = 100;
        textItem.shadowColor = "";
        textItem.typefaceName = "";
        textItem.shadowDx = 0;
        textItem.shadowDy = 0;
        textItem.shadowRadius = 0;
        textItem.alignmentName = "";
        textItem.flagA = 0;
        textItem.flagB = 0;
        // getLayoutParams returns null until setLayoutParams stores a snapshot.
        textItem.paramsSnapshot =null;
        textItem.gravity= Gravity.CENTER;

        return textItem;
    }

    public class TextItem implements Serializable {

        private float paddingLeft;
        private float paddingTop;
        private float textSize;
        private float outlineWidth;
        private float lineSpacing;
        private float rotation;
        private int alpha;
        private int flagA;
        private int flagB;
        private String shadowColor;
        private float shadowRadius;
        private float shadowDx;
        private float shadowDy;
        private String hintText;
        private String textColor;
        private String text;
        private String fontPath;
        private String typefaceName;
        private String fontName;
        private String alignmentName;
        private ParamsSnapshot paramsSnapshot;


        private int gravity;




        /**
         * Replaces any earlier snapshot with a new ParamsSnapshot captured from p.
         */
        public void setLayoutParams(RelativeLayout.LayoutParams p) {
            paramsSnapshot = new ParamsSnapshot();
            paramsSnapshot.capture(p);
        }

        public void setFontName(String fontName) {
        }

        /**
         * Flips between 0 and 1; any value other than 0 becomes 0, and isFlagB reports true only
         * for 1.
         */
        public void toggleFlagB() {
            flagB =  flagB==0 ? 1: 0;
        }

        public boolean isFlagB() {
            return flagB==1;
        }


        public void setText(String text) {
            this.text = text;
        }



        public String getText() {
            return text;
        }

        /**
         * The int angle is stored in a float field and read back unchanged by getRotation.
         */
        public void setRotation(int ro) {
            this.rotation = ro;
        }

        public String getFontPath() {
            return fontPath;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public float getRotation() {
            return rotation;
        }

        /**
         * Rebuilds params from the snapshot on each call, or returns null when none was set.
         */
        public RelativeLayout.LayoutParams getLayoutParams() {

            if (paramsSnapshot == null) {
                return null;
            }
            return paramsSnapshot.toLayoutParams();
        }

        /**
         * alpha is an int field (100 from createTextItem) widened to float here.
         */
        public float getAlpha() {
            return alpha;
        }

        public void setGravity(int gravity) {
        }

        public String getAlignmentName() {
            return alignmentName;
        }

        public float getShadowDx() {
            return shadowDx;
        }

        public float getShadowDy() {
            return shadowDy;
        }


        public float getShadowRadius() {
            return shadowRadius;
        }

        public boolean isFlagA() {
            return flagA==1;
        }

        public void setOutlineWidth(float effects) {
            this.outlineWidth= effects;
        }

        public float getTextSize() {
            return textSize;
        }

        public float getPaddingLeft() {
            return paddingLeft;
        }

        public float getPaddingTop() {
            return paddingTop;
        }
    }

    /**
     * Unlike the other numeric fields, rotation is not set by createImageItem, so it starts at the
     * Java default of 0.
     */
    public class ImageItem implements Serializable {


        private float paddingLeft;
        private float paddingTop;
        private float width;
        private float height;
        private float alpha;
        private float rotation;
        /**
         * Bitmap pixels kept as bytes from AISPreference.serializeBitmap; null until setBitmap
         * runs.
         */
        private byte[] bmp;

        private String name;
        private int flagA;
        private int flipped;
        private int flagC;
        private String path;

        /**
         * Package-private, unlike the other fields; null until setLayoutParams stores a snapshot.
         */
        ParamsSnapshot layout;
        private boolean locked;

        /**
         * Returns null when no bitmap was stored; otherwise decodes the stored bytes through
         * AISPreference for the given context.
         */
        public Bitmap getBitmap(Context context) {
            if (bmp == null) {
                return null;
            }

            return AISPreference.getInstance(context).deserializeBitmap(bmp);
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public void setZIndex(int zIndex) {
        }

        /**
         * Replaces any stored bytes with the encoding of bitmap made through AISPreference.
         */
        public void setBitmap(Context context, Bitmap bitmap) {
            byte[] bmp = AISPreference.getInstance(context).serializeBitmap(bitmap);
            this.bmp = bmp;
        }

        public void setLayoutParams(RelativeLayout.LayoutParams p) {
            layout = new ParamsSnapshot();
            layout.capture(p);
        }


        public void setName(String name) {
        }

        public void setLocked(boolean locked) {
        }

        /**
         * Flips between 0 and 1; any value other than 0 becomes 0, and isFlipped is true only for
         * 1.
         */
        public void toggleFlipped() {
            flipped = flipped==0 ? 1: 0;
        }

        public boolean isFlipped() {
            return flipped==1;
        }

        public float getAlpha() {
            return alpha;
        }

        /**
         * Rebuilds params from the snapshot on each call, or returns null when none was set.
         */
        public RelativeLayout.LayoutParams getLayoutParams() {

            if (layout == null) {
                return null;
            }
            return layout.toLayoutParams();

        }

        public float getRotation() {
            return rotation;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getPaddingLeft() {
            return paddingLeft;
        }

        public float getPaddingTop() {
            return paddingTop;
        }
    }
}
