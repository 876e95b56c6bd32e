package auth

import io.reactivex.Observable

/** Where a RestController gets a new access token when the backend refuses the current one. */
interface AuthSource {
    fun fetchAccessToken(): Observable<AuthTokenData>
}
