/*
 * Router component whose nested Delegate forwards default setup to Component's shared defaults.
 */
package app.route;

import app.core.Component;

public interface Router extends Component {

    final class Delegate {
        public static void applyDefaults(Router router) {
            Component.DefaultImpls.applyDefaults(router);
        }
    }
}
