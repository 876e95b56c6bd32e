package app.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie manager that saves cookies for the duration of the app life
 */
class InMemoryCookieJar : CookieJar {

    private val cookies = LinkedHashSet<Cookie>()

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val matchedCookies = ArrayList<Cookie>()
        val iterator = cookies.iterator()
        while (iterator.hasNext()) {
            val cookie = iterator.next()

            // Expired cookies are purged lazily, only when a request loads cookies.
            if(cookie.expiresAt < System.currentTimeMillis()) {
                iterator.remove()
                continue
            }

            if(cookie.matches(url)) {
                matchedCookies.add(cookie)
            }
        }
        return matchedCookies
    }


    @Synchronized override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // A cookie with the same name, domain and path replaces the one already stored.
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            this.cookies.add(cookie)
        }
    }
}
