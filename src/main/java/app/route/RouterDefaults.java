/*
 * Factory that returns a new DefaultRouter as the standard Router.
 */
package app.route;

public final class RouterDefaults {

    public static Router create() {
        return new DefaultRouter();
    }
}
