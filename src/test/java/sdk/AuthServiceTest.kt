/*
 * Signs in, refreshes a refused token and signs up against the backend that BackendTest starts.
 * Failures are passed through ErrorMapper and read as CTErrorProtocol, by type for the wrong
 * password and by code for a repeated sign-up.
 */
package sdk

import api.ApiProvider
import app.login.ErrorType
import com.privalio.ctkit.sdk.errorhandling.CTErrorProtocol
import com.privalio.ctkit.sdk.errorhandling.ErrorMapper
import com.privalio.ctkit.sdk.service.AuthService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class AuthServiceTest : BackendTest() {

    @Test
    fun signsInWithPasswordAndLoadsTheUser() {
        val user = signIn()
        assertEquals("Anna de Vries", user.name)
        assertEquals(1, ApiProvider.currentUserId)
    }

    @Test
    fun wrongPasswordIsAnAuthenticationError() {
        // await waits for the terminal event, and single() requires exactly one error.
        val error = AuthService().loginWithCredentials("anna@example.com", "wrong").test().await().errors().single()
        assertEquals(ErrorType.AUTH, (ErrorMapper.map(error) as CTErrorProtocol).type)
    }

    @Test
    fun refusedAccessTokenIsRefreshed() {
        signIn()
        val credentials = ApiProvider.getTokenStore().getCredentials()
        val refresh = credentials.refreshToken
        // Dropping the access token from the backend's token set makes it refuse the next call.
        // The user can only load after a refresh, and the refresh token must change in that
        // refresh.
        backend.tokens.remove(credentials.accessToken)
        assertEquals("Anna de Vries", AuthService().loadCurrentUser().blockingFirst().name)
        assertNotEquals(refresh, ApiProvider.getTokenStore().getCredentials().refreshToken)
    }

    @Test
    fun signsUpOnceWithAClientToken() {
        val user = AuthService().signUp("Dora", "dora@example.com", "dora-pass", "true").blockingFirst()
        assertEquals("dora@example.com", user.email)
        // Signing up again with the same email fails with the taken-username code.
        val again = AuthService().signUp("Dora", "dora@example.com", "x", "true").test().await().errors().single()
        assertEquals("api.error.406.username-already-taken", (ErrorMapper.map(again) as CTErrorProtocol).code)
        // The first password still signs in, so the failed second attempt left the account as it
        // was.
        assertEquals("Dora", signIn("dora@example.com", "dora-pass").name)
    }
}
