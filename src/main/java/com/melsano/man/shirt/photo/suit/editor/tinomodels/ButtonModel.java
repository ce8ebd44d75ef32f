package com.melsano.man.shirt.photo.suit.editor.tinomodels;

/**
 * A tool button: its label and its icon's drawable id. Every caller passes "" as the second
 * argument, and nothing reads it.
 */
public class ButtonModel {
    private String name;
    private int id;

    public ButtonModel(String name, String unused, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
