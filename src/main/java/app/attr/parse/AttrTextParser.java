/*
 * Wraps the text attribute of a styled array in a TextConfig, or returns a default TextConfig for
 * a null array.
 */
package app.attr.parse;

import app.attr.model.TextConfig;

import app.attr.res.AttrIds;

import android.content.res.TypedArray;

public final class AttrTextParser {

    public static TextConfig parseText(TypedArray arr) {
        if (arr == null) return new TextConfig();
        String text = arr.getString(AttrIds.TEXT_VALUE);
        return new TextConfig(text);
    }
}
