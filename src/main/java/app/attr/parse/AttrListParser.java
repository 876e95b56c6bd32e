/*
 * Builds a TypesConfig from a styled attribute array. An integer attribute (default 123) becomes a
 * list of types, and a mode attribute chooses whether the config carries no types, that list, the
 * string value, or a fallback. A null array yields a default TypesConfig.
 */
package app.attr.parse;

import app.attr.model.TypesConfig;

import app.attr.res.AttrIds;

import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

public final class AttrListParser {

    public static TypesConfig parseTypes(TypedArray arr) {
        if (arr == null) {
            return new TypesConfig();
        }
        String input = arr.getString(AttrIds.LIST_VALUE);
        // Each digit of the attribute value selects one type
        String digits = String.valueOf(arr.getInt(AttrIds.LIST_DEFAULT, 123));
        List<String> parts = T8.h_2.D0(digits, new String[]{""}, false, 0, 6, null);
        // Parts whose conversion returns null are skipped, so only numeric results reach the type
        // mapping below.
        List<Integer> numericIndices = new ArrayList<>();
        for (String part : parts) {
            Integer value = T8.h_2.o(part);
            if (value != null) {
                numericIndices.add(value);
            }
        }
        List<TypeRegistry.Type> typesAux = new ArrayList<>();
        TypeRegistry.Type type;
        for (Integer digit : numericIndices) {
            int d = digit;
            // Values map as 1 to Gamma, 2 to Beta and 3 to Alpha; any other value, such as 0 or 7,
            // is dropped without error.
            switch (d) {
                case 1:
                    type = TypeRegistry.Type.Gamma.INSTANCE;
                    break;
                case 2:
                    type = TypeRegistry.Type.Beta.INSTANCE;
                    break;
                case 3:
                    type = TypeRegistry.Type.Alpha.INSTANCE;
                    break;
                default:
                    type = null;
                    break;
            }
            if (type != null) typesAux.add(type);
        }

        // The default -1 matches no case, so a missing mode attribute falls through to the
        // fallback. The parsed type list is used only in mode 1, and a null string becomes empty
        // in mode 2.
        int mode = arr.getInt(AttrIds.MODE_VALUE, -1);
        TypesConfig.Mode modeObj;
        switch (mode) {
            case 0: modeObj = TypesConfig.Mode.None.INSTANCE; break;
            case 1: modeObj = new TypesConfig.Mode.Listed(typesAux); break;
            case 2: modeObj = new TypesConfig.Mode.Named(input != null ? input : ""); break;
            default: modeObj = TypesConfig.Fallback.create(); break;
        }
        TypesConfig config = new TypesConfig(modeObj, null, null, 6, null);
        return config;
    }
}
