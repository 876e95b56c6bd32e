/*
 * Holds three view id constants as plain integers.
 */
package app.res.ids;

public final class ViewIds {
    public static final int idFirst = 0x7f0a0323;
    public static final int idSecond = 0x7f0a0601;
    public static final int idThird = 0x7f0a0714;
}
