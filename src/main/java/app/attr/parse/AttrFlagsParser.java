/*
 * Reads four boolean flags from a styled attribute array into a FlagsConfig. A null array yields a
 * default FlagsConfig.
 */
package app.attr.parse;

import app.attr.model.FlagsConfig;

import app.attr.res.AttrIds;

import android.content.res.TypedArray;

public final class AttrFlagsParser {

    public static FlagsConfig parseFlags(TypedArray arr) {
        if (arr == null) {
            return new FlagsConfig();
        }
        // Defaults differ per flag: primary and tertiary default to true, the other two to false.
        boolean primary = arr.getBoolean(AttrIds.FLAG_PRIMARY, true);
        boolean secondary = arr.getBoolean(AttrIds.FLAG_SECONDARY, false);
        boolean tertiary = arr.getBoolean(AttrIds.FLAG_TERTIARY, true);
        boolean quaternary = arr.getBoolean(AttrIds.FLAG_QUATERNARY, false);
        return new FlagsConfig(null, primary, secondary, tertiary, quaternary, null, 33, null);
    }
}
