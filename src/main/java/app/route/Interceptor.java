/*
 * Hook called with a requested route, the previous route and the session.
 */
package app.route;

import app.session.Session;

public interface Interceptor {
    void intercept(Route req, Route prev, Session session);
}
