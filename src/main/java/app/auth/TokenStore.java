package app.auth;

import api.ApiProvider;
import oauth.AuthTokenData;

/**
 * Keeps the OAuth credentials of a session. save and saveUserId are the names the services use;
 * the user id is also made known to the API holders that address the user by id.
 */
public interface TokenStore {
    void setUserId(int userId);

    void updateCredentials(AuthTokenData oauthData);

    Credentials getCredentials();

    void clear();

    default void save(AuthTokenData oauthData) {
        updateCredentials(oauthData);
    }

    default void saveUserId(int userId) {
        setUserId(userId);
        ApiProvider.INSTANCE.setCurrentUserId(userId);
    }
}
