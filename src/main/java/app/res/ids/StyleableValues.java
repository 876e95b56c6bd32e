/*
 * Constant resource attribute arrays and small integer kind and flag values; the short array
 * leaves out the middle entry of the full one.
 */
package app.res.ids;

public final class StyleableValues {
    public static final int styleableAttrs[] = {
            0x01010003, 0x010100d0, 0x010100d1
    };

    public static final int styleableAttrsShort[] = {
            0x01010003, 0x010100d1
    };


    public static final int kindZero = 0x00000000;
    public static final int kindOne = 0x00000001;
    public static final int kindTwo = 0x00000002;

    public static final int flagZero = 0x00000000;
    public static final int flagOne = 0x00000001;
}
