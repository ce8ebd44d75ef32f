package com.melsano.man.shirt.photo.suit.editor.tinomodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns an item's bitmap into bytes and back (lossless PNG), so that ItemFactory's items can be
 * serialized.
 */
public class AISPreference {
    private static AISPreference instance;

    public static AISPreference getInstance(Context context) {
        if (instance == null)
            instance = new AISPreference();
        return instance;
    }

    public byte[] serializeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public Bitmap deserializeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
