package com.melsano.man.shirt.photo.suit.editor.tinomodels;

/**
 * Response type of WebAPI.GetAppListBack. Nothing calls that endpoint or reads its body, so it
 * has no fields.
 */
public class tinoGetAppListBackData {
}
