package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

public class FloatPoint {
    public float x;
    public float y;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
