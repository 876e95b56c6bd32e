// Stand-in for the app's backend (see Backend.kt): the routes of the REST API, answered from the
// store. Sums, statistics, states and links are computed from what the store holds.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLEncoder
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Matches each request's path segment by segment against the patterns that init registers through
 * on, in registration order, so the first match wins; a {} segment matches anything and its value
 * goes into r.args. A path that matches only under another method gives 405, and no match gives
 * 404. Handlers find the caller from the bearer token in backend.tokens and reject refresh tokens
 * and expired ones. They reach bikes through bike: the owner passes, a user with an accepted
 * invite passes unless owner is asked (then 403), and anyone else gets 404. Bikes and users are
 * returned through views that add derived fields or drop the password.
 */
class Api(private val backend: Backend) {
    private val store = backend.store
    private val routes = ArrayList<Triple<String, List<String>, (Request) -> Any>>()
    private val files = HashMap<Int, Raw>()

    fun dispatch(r: Request): Any {
        var known = false
        for ((method, pattern, handler) in routes) {
            if (pattern.size != r.path.size || pattern.indices.any { pattern[it] != "{}" && pattern[it] != r.path[it] }) continue
            known = true
            if (method != r.method) continue
            r.args.clear()
            pattern.indices.filter { pattern[it] == "{}" }.forEach { r.args += r.path[it] }
            return handler(r)
        }
        throw if (known) ApiError(405, "method-not-allowed") else ApiError(404, "not-found")
    }

    private fun on(method: String, pattern: String, handler: (Request) -> Any) {
        routes += Triple(method, pattern.split('/'), handler)
    }

    // tokens and access

    private fun now() = System.currentTimeMillis()

    private fun issue(kind: String, userId: Int?, seconds: Long): String =
        UUID.randomUUID().toString().also { backend.tokens[it] = Backend.Token(kind, userId, now() + seconds * 1000) }

    private fun token(r: Request): Backend.Token =
        r.authorization?.substringAfter(' ')?.let { backend.tokens[it] }?.takeIf { it.kind != "refresh" && it.expires > now() }
            ?: throw ApiError(401, "unauthorized")

    private fun me(r: Request): JsonObject = token(r).userId?.let { store.find("users", it) } ?: throw ApiError(401, "unauthorized")
    private fun uid(r: Request): Int = me(r).int("id")!!

    private fun grant(userId: Int) = json(
        "access_token" to issue("access", userId, 3600), "refresh_token" to issue("refresh", userId, 7776000),
        "token_type" to "Bearer", "expires_in" to 3600, "scope" to "openid profile", "id_token" to UUID.randomUUID()
    )

    /** The browser sign-in: a one-time code of the sign-in page, for the user and the request's client, redirect and nonce. */
    private class Code(val userId: Int, val clientId: String?, val redirect: String?, val nonce: String?)
    private val codes = HashMap<String, Code>()

    /** An OpenID id token for the code's client (a JWT left unsigned: the app reads its claims only). */
    private fun idToken(code: Code): String {
        val seconds = now() / 1000
        val claims = json("iss" to backend.authUrl, "sub" to code.userId, "aud" to code.clientId, "iat" to seconds, "exp" to seconds + 3600, "nonce" to code.nonce)
        return listOf(json("alg" to "none"), claims).joinToString(".", postfix = ".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toString().toByteArray()) }
    }

    private fun html(s: String?) = s.orEmpty().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")

    /** The sign-in page: e-mail and password, posted back with the authorization request's values. */
    private fun loginPage(r: Request, message: String?) = Raw("text/html; charset=utf-8", ("<html><body><h1>Sign in</h1>" + (message?.let { "<p>$it</p>" } ?: "") +
        "<form method=\"post\" action=\"login\">" + listOf("client_id", "redirect_uri", "state", "nonce").joinToString("") { "<input type=\"hidden\" name=\"$it\" value=\"${html(r.form[it] ?: r.q(it))}\">" } +
        "<input type=\"email\" name=\"email\"><input type=\"password\" name=\"password\"><button type=\"submit\">Sign in</button></form></body></html>").toByteArray())

    private fun shared(bikeId: Int, userId: Int) =
        store.where("invites") { it.int("bike_id") == bikeId && it.int("user_id") == userId && it.str("invite_status") == "accepted" }.isNotEmpty()

    /** A bike the caller owns, or (unless owner is asked) one shared with the caller. */
    private fun bike(r: Request, id: Int = r.id(), owner: Boolean = false): JsonObject {
        val userId = uid(r)
        val bike = store.find("bikes", id) ?: throw ApiError(404, "not-found")
        if (bike.int("user_id") == userId) return bike
        if (!shared(id, userId)) throw ApiError(404, "not-found")
        if (owner) throw ApiError(403, "forbidden")
        return bike
    }

    private fun bikeView(bike: JsonObject, userId: Int): JsonObject {
        val id = bike.int("id")!!
        val view = bike.deepCopy()
        view.remove("invite_code")
        bike.str("invite_code")?.let { view.addProperty("invite_code_uri", "/invite/$it") }
        view.addProperty("is_owner", bike.int("user_id") == userId)
        locations(id).lastOrNull()?.let { view.add("last_location", it) }
        view.addProperty("stolen", store.where("theft_cases") { it.int("bike_id") == id && it.str("case_status") in OPEN_CASES }.isNotEmpty())
        view.addProperty("odo", (bike.int("odo") ?: 0) + (rides(id).sumOf { it.dbl("distance_traveled") } / 1000).toInt())
        view.addProperty("ride_in_progress", openRide(id) != null)
        return view
    }

    private fun userView(user: JsonObject) = user.deepCopy().apply { remove("password") }

    /** Copies the given fields of the body onto the record. */
    private fun merge(record: JsonObject, body: JsonObject, vararg fields: String): JsonObject {
        fields.filter { body.has(it) }.forEach { record.add(it, body.get(it)) }
        return normalise(record)
    }

    private fun activity(userId: Int?, bikeId: Int?, type: String, title: String) {
        store.insert("activities", json("user_id" to userId, "bike_id" to bikeId, "type" to type, "title" to title, "creation_date" to Date()))
    }

    // lists

    /** The Envelope of a list: filter "or;field;eq;value", order "field;asc|desc", offset, limit. */
    private fun page(r: Request, rows: List<JsonObject>, limit: Int = 50): JsonObject {
        var list = rows
        r.q("filter")?.split(',')?.map { it.split(';') }?.filter { it.size == 4 && it[2] == "eq" }?.forEach { (_, field, _, value) ->
            list = list.filter { it.str(field) == value }
        }
        r.q("order")?.split(';')?.let { order ->
            val field = order[0]
            list = list.sortedBy { if (field.endsWith("date")) it.date(field)?.time?.toString()?.padStart(20, '0') else it.str(field) }
            if (order.getOrNull(1) == "desc") list = list.reversed()
        }
        val offset = r.q("offset")?.toIntOrNull() ?: 0
        val size = r.q("limit")?.toIntOrNull() ?: limit
        return json(
            "meta" to json("offset" to offset, "limit" to size, "total_records" to list.size),
            "filers" to JsonArray(), "order_clauses" to JsonArray(), "data" to list.drop(offset).take(size)
        )
    }

    private fun between(d: Date?, from: Date?, till: Date?) = d != null && (from == null || !d.before(from)) && (till == null || !d.after(till))
    private fun locations(bikeId: Int) = store.where("locations") { it.int("bike_id") == bikeId }.sortedBy { it.date("date") }
    private fun track(bikeId: Int, from: Date?, till: Date?) = locations(bikeId).filter { between(it.date("date"), from, till) }
    private fun rides(bikeId: Int) = store.where("rides") { it.int("bike_id") == bikeId }
    private fun openRide(bikeId: Int) = rides(bikeId).firstOrNull { it.str("ride_type") == "phone" && it.str("end_date") == null }

    private fun meters(a: JsonObject, b: JsonObject): Double {
        val (la1, la2) = Math.toRadians(a.dbl("lat")) to Math.toRadians(b.dbl("lat"))
        val h = sin((la2 - la1) / 2).pow(2) + cos(la1) * cos(la2) * sin(Math.toRadians(b.dbl("lon") - a.dbl("lon")) / 2).pow(2)
        return 2 * 6371000 * asin(sqrt(h))
    }

    /** Distance and average speed of a ride, from the bike's track where the app sent none. */
    fun complete(ride: JsonObject): JsonObject {
        val start = ride.date("start_date") ?: return ride
        val end = ride.date("end_date") ?: return ride
        if (!ride.has("distance_traveled")) ride.addProperty("distance_traveled", track(ride.int("bike_id")!!, start, end).zipWithNext(::meters).sum())
        val hours = (end.time - start.time) / 3600000.0
        if (!ride.has("average_speed") && hours > 0) ride.addProperty("average_speed", ride.dbl("distance_traveled") / 1000 / hours)
        return ride
    }

    private fun ride(r: Request): JsonObject {
        val ride = store.find("rides", r.id(if (r.args.size > 1) 1 else 0)) ?: throw ApiError(404, "not-found")
        bike(r, ride.int("bike_id")!!)
        return ride
    }

    /** Sums of the rides that started in [from, till). */
    private fun sums(rides: List<JsonObject>, from: Date, till: Date): JsonObject {
        val list = rides.filter { it.date("start_date")?.let { d -> !d.before(from) && d.before(till) } == true }
        val km = list.sumOf { it.dbl("distance_traveled") } / 1000
        val hours = list.sumOf { ((it.date("end_date")?.time ?: 0) - (it.date("start_date")?.time ?: 0)).coerceAtLeast(0) } / 3600000.0
        return json(
            "from" to from, "till" to till, "rides" to list.size, "distance" to (km * 1000).toInt(),
            "calories" to (km * KCAL_PER_KM).toInt(), "co2" to (km * CO2_PER_KM).toInt(),
            "average_speed" to (if (hours > 0) km / hours else 0.0).toInt(), "top_speed" to (list.maxOfOrNull { it.dbl("average_speed") } ?: 0.0).toInt()
        )
    }

    /** Driving behaviour: the rides grouped by hour of the day or day of the week. */
    private fun behaviour(r: Request, rides: List<JsonObject>): JsonArray {
        val from = parseDate(r.q("from"))
        val till = parseDate(r.q("till"))
        val field = if (r.q("type") == "day_of_week") Calendar.DAY_OF_WEEK else Calendar.HOUR_OF_DAY
        val groups = rides.filter { between(it.date("start_date"), from, till) }
            .groupBy { ride -> Calendar.getInstance().apply { time = ride.date("start_date")!! }.get(field) }
        return JsonArray().apply {
            groups.toSortedMap().forEach { (group, list) ->
                val s = sums(list, Date(0), Date(Long.MAX_VALUE))
                add(json(
                    "group" to group, "num_rides" to list.size, "calories_burned" to s.int("calories"), "distance" to s.int("distance"),
                    "carbon_dioxide" to s.int("co2"), "shift_advice" to 0, "average_speed" to s.int("average_speed"), "avg_power_distribution" to 0
                ))
            }
        }
    }

    private fun readings(bikeId: Int) = store.where("battery_readings") { it.int("bike_id") == bikeId }.sortedBy { it.date("date") }

    private fun state(bikeId: Int): JsonObject = store.where("bike_states") { it.int("bike_id") == bikeId }.firstOrNull()
        ?: store.insert("bike_states", json("bike_id" to bikeId, "ecu_locked" to false, "powered_on" to false))

    private fun theftCase(r: Request): JsonObject {
        val case = store.find("theft_cases", r.id()) ?: throw ApiError(404, "not-found")
        bike(r, case.int("bike_id")!!, owner = true)
        return case
    }

    private fun setCaseStatus(case: JsonObject, status: String) {
        case.addProperty("case_status", status)
        (case.get("case_status_log") as? JsonArray ?: JsonArray().also { case.add("case_status_log", it) })
            .add(json("case_status" to status, "log_date" to Date()))
        val open = status in OPEN_CASES
        case.addProperty("cancellable", open)
        case.addProperty("linkable", open)
    }

    private fun multipart(r: Request): Raw {
        val boundary = "--" + r.contentType.substringAfter("boundary=").trim('"')
        val text = String(r.body, Charsets.ISO_8859_1)
        val start = text.indexOf(boundary)
        val head = text.indexOf("\r\n\r\n", start)
        val end = text.indexOf("\r\n$boundary", head)
        if (start < 0 || head < 0 || end < 0) throw ApiError(400, "no-file")
        val headers = text.substring(start, head)
        val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
        return Raw(Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) + "\n" + type, r.body.copyOfRange(head + 4, end))
    }

    init {
        // sign-in
        on("POST", "oauth/token") { r ->
            val f = r.form
            val clients = store.table("clients")
            if (clients.isNotEmpty() && clients.none { it.str("client_id") == f["client_id"] && it.str("client_secret") == f["client_secret"] })
                throw ApiError(401, "invalid-client")
            when (r.q("grant_type") ?: f["grant_type"]) {
                "password" -> {
                    val user = store.table("users").firstOrNull { it.str("username").equals(f["username"], true) || it.str("email").equals(f["username"], true) }
                    if (user == null || user.str("password") != f["password"]) throw ApiError(401, "invalid-credentials")
                    grant(user.int("id")!!)
                }
                "refresh_token" -> {
                    val old = backend.tokens.remove(f["refresh_token"])
                    if (old?.kind != "refresh" || old.expires < now() || store.find("users", old.userId) == null) throw ApiError(401, "invalid-grant")
                    grant(old.userId!!)
                }
                "client_credentials" -> json("access_token" to issue("client", null, 3600), "token_type" to "Bearer", "expires_in" to 3600)
                "authorization_code" -> {
                    val code = codes.remove(f["code"])
                    if (code == null || code.redirect != f["redirect_uri"] || store.find("users", code.userId) == null) throw ApiError(400, "invalid-grant")
                    grant(code.userId).apply { addProperty("id_token", idToken(code)) }
                }
                else -> throw ApiError(400, "unsupported-grant-type")
            }
        }

        // the sign-in server of the browser sign-in: its token endpoint is the issuer address ("oauth")
        on("POST", "oauth", routes.last().third)
        on("GET", "login") { r ->
            if (r.q("response_type") != "code" || r.q("redirect_uri") == null) throw ApiError(400, "invalid-request")
            loginPage(r, null)
        }
        on("POST", "login") { r ->
            val user = store.table("users").firstOrNull { it.str("email").equals(r.form["email"], true) }
            if (user == null || user.str("password") != r.form["password"]) return@on loginPage(r, "Wrong e-mail or password.")
            val code = UUID.randomUUID().toString()
            codes[code] = Code(user.int("id")!!, r.form["client_id"], r.form["redirect_uri"], r.form["nonce"])
            Redirect(r.form["redirect_uri"] + "?code=" + code + "&state=" + URLEncoder.encode(r.form["state"].orEmpty(), "UTF-8"))
        }
        on("GET", "v1/openid/logout") { r ->
            Redirect(r.q("post_logout_redirect_uri") + "?state=" + URLEncoder.encode(r.q("state").orEmpty(), "UTF-8"))
        }

        // user and session
        on("POST", "api/users") { r ->
            token(r)
            val b = r.json
            val username = b.str("username")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "missing-username")
            if (store.table("users").any { it.str("username").equals(username, true) || it.str("email").equals(username, true) })
                throw ApiError(406, "username-already-taken")
            val accepted = b.str("privacy_statement_accepted") == "true"
            userView(store.insert("users", json(
                "name" to b.str("name"), "display_name" to b.str("name"), "username" to username, "email" to username,
                "password" to b.str("password"), "creation_date" to Date(), "privacy_statement_accepted" to accepted,
                "privacy_statement_accepted_on" to (if (accepted) Date() else null)
            )))
        }
        on("GET", "api/user/me") { r -> userView(me(r)) }
        on("PATCH", "api/user/me") { r ->
            val user = me(r)
            merge(user, r.json, *USER_FIELDS)
            if (r.json.bool("privacy_statement_accepted")) user.addProperty("privacy_statement_accepted_on", iso(Date()))
            userView(user)
        }
        on("DELETE", "api/user/me") { r ->
            val user = me(r)
            store.table("users").remove(user)
            backend.tokens.values.removeIf { it.userId == user.int("id") }
            JsonObject()
        }
        on("POST", "api/users/recover") { r ->
            val email = r.json.str("email") ?: throw ApiError(400, "missing-email")
            store.insert("recoveries", json("email" to email, "date" to Date(), "known" to store.table("users").any { it.str("email").equals(email, true) }))
            json("email" to email)
        }
        on("GET", "api/session") { r -> me(r); JsonObject() }
        on("GET", "api/session/webshop-token") { r -> json("token" to issue("access", uid(r), 600)) }
        on("GET", "api/jwt/content") { r -> json("token" to issue("access", uid(r), 3600)) }
        on("GET", "api/jwt/activity-center") { r -> json("token" to issue("access", uid(r), 3600)) }
        on("POST", "api/devices") { r -> store.insert("devices", r.json.deepCopy().apply { addProperty("user_id", uid(r)) }) }

        // bikes and bike types
        on("GET", "api/bikes") { r ->
            val userId = uid(r)
            store.where("bikes") { it.int("user_id") == userId || shared(it.int("id")!!, userId) }.map { bikeView(it, userId) }.let { element(it) }
        }
        on("GET", "api/bikes/{}") { r -> bikeView(bike(r), uid(r)) }
        on("POST", "api/bikes") { r ->
            val userId = uid(r)
            val code = r.json.str("activation_code")
            val found = store.table("unregistered_bikes").firstOrNull { it.str("activation_code") == code || it.str("framenumber") == code } ?: throw ApiError(404, "not-found")
            if (found.str("imei") != null && r.json.str("imei") != null && found.str("imei") != r.json.str("imei")) throw ApiError(400, "imei-mismatch")
            store.table("unregistered_bikes").remove(found)
            val type = store.find("bike_types", found.int("bike_type_id"))
            val bike = found.deepCopy().apply { listOf("id", "params", "partial_imei", "framenumber").forEach { remove(it) } }
            merge(bike, json("user_id" to userId, "name" to (r.json.str("name") ?: type?.str("name")), "frame_number" to found.str("framenumber"),
                "bike_type" to type?.str("name"), "creation_date" to Date()), "user_id", "name", "frame_number", "bike_type", "creation_date")
            bikeView(store.insert("bikes", bike), userId)
        }
        on("PATCH", "api/bikes/{}") { r -> bikeView(merge(bike(r, owner = true), r.json, "name", "bike_image_url", "color_hex"), uid(r)) }
        on("DELETE", "api/bikes/{}") { r ->
            val bike = bike(r)
            val userId = uid(r)
            if (bike.int("user_id") == userId) {
                store.table("bikes").remove(bike)
                listOf("invites", "geofences", "bike_states", "notification_settings").forEach { t -> store.table(t).removeIf { it.int("bike_id") == r.id() } }
            } else {
                store.table("invites").removeIf { it.int("bike_id") == r.id() && it.int("user_id") == userId }
            }
            bikeView(bike, userId)
        }
        on("POST", "api/bikes/{}/dealer/{}") { r ->
            store.find("dealers", r.id(1)) ?: throw ApiError(404, "not-found")
            bikeView(bike(r, owner = true).apply { addProperty("dealer_id", r.id(1)) }, uid(r))
        }
        on("DELETE", "api/bikes/{}/dealer") { r -> bikeView(bike(r, owner = true).apply { remove("dealer_id") }, uid(r)) }
        // the service's status page (troubleshooting); a "system_status" entry of the data file overrides it
        on("GET", "api/v2/status.json") { json("status" to (store.table("system_status").firstOrNull() ?: json("indicator" to "none", "description" to "All systems operational"))) }
        on("GET", "api/bikes/{}/health") { r ->
            val id = bike(r).int("id")!!
            val battery = readings(id).lastOrNull()?.int("battery_percentage")
            val seen = locations(id).lastOrNull()?.date("date")
            element(listOf(
                json("key" to "battery_level", "value" to battery?.toString(), "value_type" to "text", "status" to ((battery ?: 0) > 10)),
                json("key" to "last_seen", "value" to seen?.let { iso(it) }, "value_type" to "datetime", "status" to (seen != null && now() - seen.time < 86400000)),
                json("key" to "digital_lock", "value" to state(id).bool("ecu_locked").toString(), "value_type" to "bool", "status" to true)
            ))
        }
        on("POST", "api/support-requests") { r ->
            store.insert("support_requests", json("activation_code" to r.json.str("activation_code"), "user_id" to uid(r), "date" to Date()))
            JsonObject()
        }
        on("GET", "api/unregistered-bikes") { r ->
            token(r)
            store.where("unregistered_bikes") { it.str("activation_code") == r.q("activation_code") || it.str("framenumber") == r.q("activation_code") }.map { found ->
                json("bike_type_id" to found.int("bike_type_id"), "framenumber" to found.str("framenumber"),
                    "partial_imei" to (found.str("partial_imei") ?: found.str("imei")?.dropLast(5)), "params" to found.obj("params"))
            }.let { element(it) }
        }
        on("GET", "api/bike-types/{}") { r -> token(r); store.find("bike_types", r.id()) ?: throw ApiError(404, "not-found") }
        on("GET", "api/bike-types/article-numbers/{}") { r ->
            token(r)
            val number = String(Base64.getMimeDecoder().decode(r.args[0]))
            val type = store.table("bike_types").firstOrNull { t -> t.get("article_numbers")?.asJsonArray?.any { it.asString == number } == true }
                ?: throw ApiError(404, "not-found")
            json("article_number" to number, "bike_type_id" to type.int("id"))
        }

        // state and battery
        on("GET", "api/bikes/{}/state") { r ->
            val bike = bike(r)
            val id = bike.int("id")!!
            val st = state(id).deepCopy()
            val battery = readings(id).lastOrNull()?.int("battery_percentage")
            st.addProperty("battery_percentage", battery)
            store.find("bike_types", bike.int("bike_type_id"))?.int("full_range")?.let { full -> st.addProperty("range", full * (battery ?: 0) / 100) }
            st.addProperty("date", iso(Date()))
            JsonArray().apply { add(st) }
        }
        on("PATCH", "api/bikes/{}/state") { r -> merge(state(bike(r).int("id")!!), r.json, "ecu_locked", "powered_on").deepCopy() }
        on("GET", "api/bikes/{}/battery") { r ->
            val list = readings(bike(r).int("id")!!)
            val last = list.lastOrNull() ?: JsonObject()
            merge(JsonObject(), last, "battery_percentage", "charging", "temperature", "voltage", "date")
                .apply { add("last_full_charge_date", list.lastOrNull { it.int("battery_percentage") == 100 }?.get("date")) }
        }
        on("GET", "api/bikes/{}/battery/statistics") { r ->
            val id = bike(r).int("id")!!
            readings(id).filter { between(it.date("date"), parseDate(r.q("from")), parseDate(r.q("till"))) }.map { reading ->
                val start = reading.date("date")!!.time
                val inRide = rides(id).sumOf { ride ->
                    val a = maxOf(start, ride.date("start_date")?.time ?: 0)
                    val b = minOf(start + SLOT, ride.date("end_date")?.time ?: 0)
                    ((b - a) / 1000).coerceAtLeast(0)
                }
                json("date" to reading.get("date"), "battery_percentage" to reading.get("battery_percentage"), "charging" to reading.bool("charging"),
                    "seconds_in_ride" to inRide, "seconds_charging" to (if (reading.bool("charging")) SLOT / 1000 else 0))
            }.let { element(it) }
        }

        // sharing
        on("GET", "api/bikes/{}/linked-users") { r ->
            val id = bike(r, owner = true).int("id")
            page(r, store.where("invites") { it.int("bike_id") == id }, 100)
        }
        on("GET", "api/bikes/{}/linked-users/{}") { r ->
            bike(r, owner = true)
            store.where("invites") { it.int("bike_id") == r.id() && it.str("id") == r.args[1] }.firstOrNull() ?: throw ApiError(404, "not-found")
        }
        on("PATCH", "api/bikes/{}/linked-users/{}") { r ->
            val userId = uid(r)
            val bike = store.find("bikes", r.id()) ?: throw ApiError(404, "not-found")
            val invite = store.where("invites") { it.int("bike_id") == r.id() && it.str("id") == r.args[1] }.firstOrNull()
                ?.takeIf { bike.int("user_id") == userId || it.int("user_id") == userId } ?: throw ApiError(404, "not-found")
            r.json.str("invite_status")?.let { status ->
                if (status !in INVITE_STATES) throw ApiError(400, "invalid-status")
                invite.addProperty("invite_status", status)
                invite.addProperty("status_change_date", iso(Date()))
                activity(bike.int("user_id"), r.id(), "invite_$status", "${invite.str("display_name")}: $status")
            }
            merge(invite, r.json, "is_emergency_contact")
        }
        on("POST", "api/bikes/{}/invite-code") { r ->
            val bike = bike(r, owner = true)
            bike.addProperty("invite_code", UUID.randomUUID().toString().take(8))
            bikeView(bike, uid(r))
        }
        on("DELETE", "api/bikes/{}/invite-code") { r -> bike(r, owner = true).remove("invite_code"); JsonObject() }

        // rides, phone rides, locations, statistics
        on("POST", "api/bikes/{}/rides") { r ->
            val ride = normalise(r.json.deepCopy())
            ride.remove("id")
            merge(ride, json("bike_id" to bike(r).int("id"), "user_id" to uid(r), "creation_date" to Date()), "bike_id", "user_id", "creation_date")
            store.insert("rides", complete(ride))
        }
        on("GET", "api/bikes/{}/rides") { r -> page(r, rides(bike(r).int("id")!!)) }
        on("GET", "api/rides/{}") { r -> ride(r) }
        on("PATCH", "api/rides/{}") { r -> merge(ride(r), r.json, *RIDE_FIELDS) }
        on("PATCH", "api/bikes/{}/rides/{}") { r -> merge(ride(r), r.json, *RIDE_FIELDS) }
        on("DELETE", "api/rides/{}") { r -> ride(r).also { store.table("rides").remove(it) } }
        on("POST", "api/bikes/{}/phone-ride/locations") { r ->
            val id = bike(r).int("id")!!
            val ride = openRide(id) ?: store.insert("rides", json("bike_id" to id, "user_id" to uid(r), "ride_type" to "phone", "start_date" to Date(), "creation_date" to Date()))
            val fix = r.json.obj("tracker")?.obj("location") ?: throw ApiError(400, "no-location")
            val at = fix.obj("geo")?.get("coordinates")?.asJsonArray ?: throw ApiError(400, "no-location")
            store.insert("locations", json("bike_id" to id, "ride_id" to ride.int("id"), "lon" to at[0].asDouble, "lat" to at[1].asDouble,
                "speed" to fix.int("speed"), "date" to Date()))
            JsonObject()
        }
        on("POST", "api/bikes/{}/phone-ride/meta") { r ->
            merge(openRide(bike(r).int("id")!!) ?: throw ApiError(404, "not-found"), r.json, "active_time", "error_mask")
            JsonObject()
        }
        on("POST", "api/bikes/{}/phone-ride/end") { r ->
            val ride = openRide(bike(r).int("id")!!) ?: throw ApiError(404, "not-found")
            ride.addProperty("end_date", iso(Date(now() + 1000)))
            complete(merge(ride, r.json, "active_time", "error_mask"))
        }
        on("GET", "api/bikes/{}/locations") { r -> element(track(bike(r).int("id")!!, parseDate(r.q("from")), parseDate(r.q("till")))) }
        on("GET", "api/bikes/{}/statistics") { r ->
            val rides = rides(bike(r).int("id")!!)
            val unit = mapOf("hour" to Calendar.HOUR_OF_DAY, "day" to Calendar.DAY_OF_MONTH, "week" to Calendar.WEEK_OF_YEAR, "month" to Calendar.MONTH)[r.q("type")]
                ?: throw ApiError(400, "invalid-type")
            val till = parseDate(r.q("till")) ?: throw ApiError(400, "invalid-date")
            val cal = Calendar.getInstance(TimeZone.getTimeZone(r.q("timezone") ?: "UTC"))
            cal.time = parseDate(r.q("from")) ?: throw ApiError(400, "invalid-date")
            val out = JsonArray()
            while (cal.time.before(till) && out.size() < 1000) {
                val start = cal.time
                cal.add(unit, 1)
                out.add(sums(rides, start, minOf(cal.time, till)))
            }
            out
        }
        on("GET", "api/bikes/{}/driving-behaviour") { r -> behaviour(r, rides(bike(r).int("id")!!)) }
        on("GET", "api/driving-behaviour") { r -> token(r); behaviour(r, store.table("rides")) }

        // geofences
        on("GET", "api/bikes/{}/geofences") { r ->
            val id = bike(r).int("id")
            element(store.where("geofences") { it.int("bike_id") == id })
        }
        on("POST", "api/bikes/{}/geofences") { r ->
            val geofence = merge(JsonObject(), r.json, "name", "radius", "center")
            merge(geofence, json("bike_id" to bike(r, owner = true).int("id"), "creation_date" to Date()), "bike_id", "creation_date")
            store.insert("geofences", geofence)
        }
        fun geofence(r: Request): JsonObject = (store.find("geofences", r.id()) ?: throw ApiError(404, "not-found"))
            .also { bike(r, it.int("bike_id")!!, owner = r.method != "GET") }
        on("PATCH", "api/geofences/{}") { r -> merge(geofence(r), r.json, "name", "radius", "center") }
        on("DELETE", "api/geofences/{}") { r -> geofence(r).also { store.table("geofences").remove(it) } }
        on("GET", "api/geofences/{}/stats") { r ->
            val g = geofence(r)
            val center = g.obj("center") ?: JsonObject()
            val points = track(g.int("bike_id")!!, parseDate(r.q("from")), parseDate(r.q("till")))
            val inside = points.map { meters(center, it) <= g.dbl("radius") }
            val seconds = points.indices.drop(1).filter { inside[it - 1] }.sumOf { (points[it].date("date")!!.time - points[it - 1].date("date")!!.time) / 1000 }
            json("geofence_id" to g.int("id"), "entries" to inside.zipWithNext().count { !it.first && it.second },
                "exits" to inside.zipWithNext().count { it.first && !it.second }, "seconds_inside" to seconds)
        }

        // dealers, activity centre, notification settings
        on("GET", "api/dealers") { r -> token(r); page(r, store.table("dealers"), 150) }
        on("GET", "api/dealers/{}") { r -> token(r); store.find("dealers", r.id()) ?: throw ApiError(404, "not-found") }
        on("GET", "api/activities") { r ->
            val userId = uid(r)
            page(r, store.where("activities") { it.int("user_id") == userId }.sortedByDescending { it.date("creation_date") })
        }
        on("DELETE", "api/activities/{}") { r ->
            val userId = uid(r)
            if (!store.table("activities").removeIf { it.str("id") == r.args[0] && it.int("user_id") == userId }) throw ApiError(404, "not-found")
            JsonObject()
        }
        fun settings(r: Request): JsonObject = bike(r).int("id")!!.let { id ->
            store.where("notification_settings") { it.int("bike_id") == id }.firstOrNull()
                ?: store.insert("notification_settings", json("bike_id" to id, "moving_notify" to true, "motion_notify" to true, "speed_notify" to false, "battery_low_notify" to true))
        }
        on("GET", "api/bikes/{}/notification-settings") { r -> settings(r) }
        on("PATCH", "api/bikes/{}/notification-settings") { r -> merge(settings(r), r.json, "moving_notify", "motion_notify", "speed_notify", "battery_low_notify") }

        // theft
        on("GET", "api/theft-cases") { r ->
            val userId = uid(r)
            page(r, store.where("theft_cases") { c -> store.find("bikes", c.int("bike_id"))?.let { it.int("user_id") == userId || shared(c.int("bike_id")!!, userId) } == true })
        }
        on("POST", "api/theft-cases") { r ->
            val case = normalise(r.json.deepCopy())
            val bike = bike(r, case.int("bike_id") ?: throw ApiError(400, "missing-bike"), owner = true)
            if (store.where("theft_cases") { it.int("bike_id") == bike.int("id") && it.str("case_status") in OPEN_CASES }.isNotEmpty()) throw ApiError(409, "case-open")
            listOf("id", "case_status_log", "partner", "police_case_number").forEach { case.remove(it) }
            case.addProperty("report_date", iso(Date()))
            store.where("recovery_partners") { it.bool("insured") == case.bool("bike_insured") }.firstOrNull()?.let { case.add("partner", it) }
            setCaseStatus(case, "reported")
            activity(bike.int("user_id"), bike.int("id"), "theft_reported", "${bike.str("name")}: reported stolen")
            store.insert("theft_cases", case)
        }
        on("PATCH", "api/theft-cases/{}") { r -> merge(theftCase(r), r.json, "police_case_number") }
        on("POST", "api/theft-cases/{}/cancel") { r ->
            val case = theftCase(r)
            if (case.str("case_status") !in OPEN_CASES) throw ApiError(409, "case-closed")
            setCaseStatus(case, r.json.str("case_status") ?: "cancelled")
            case
        }
        on("POST", "api/theft-cases/{}/link") { r ->
            val case = theftCase(r)
            if (!case.bool("linkable")) throw ApiError(409, "not-linkable")
            json("url" to "${backend.url}track/${case.int("id")}/${UUID.randomUUID().toString().take(8)}")
        }
        on("GET", "api/recovery-partners") { r -> token(r); element(store.where("recovery_partners") { it.bool("insured") == (r.q("insured") == "true") }) }

        // subscriptions, files, content
        on("POST", "api/subscriptions/claim") { r ->
            val bike = bike(r, r.json.int("bike_id") ?: throw ApiError(400, "missing-bike"), owner = true)
            store.where("subscriptions") { it.int("bike_id") == bike.int("id") }.forEach { it.addProperty("user_id", bike.int("user_id")) }
            JsonObject()
        }
        on("GET", "api/subscription/user/{}/bike/{}") { r ->
            if (r.id() != uid(r)) throw ApiError(403, "forbidden")
            val id = bike(r, r.id(1)).int("id")
            store.where("subscriptions") { it.int("bike_id") == id }.map { s ->
                s.deepCopy().apply {
                    val active = !s.bool("cancelled") && between(Date(), s.date("start_date"), s.date("end_date"))
                    addProperty("active", active)
                }
            }.let { element(it) }
        }
        on("GET", "api/subscription/imei/{}") { r ->
            token(r)
            element(store.where("new_subscriptions") { it.str("imei") == r.args[0] }.map { json("status" to it) })
        }
        on("POST", "api/files") { r ->
            val userId = uid(r)
            val part = multipart(r)
            val record = store.insert("files", json("user_id" to userId, "file_name" to part.type.substringBefore('\n')))
            record.addProperty("download_url", "${backend.url}files/${record.int("id")}")
            files[record.int("id")!!] = Raw(part.type.substringAfter('\n'), part.bytes)
            element(listOf(record))
        }
        on("GET", "files/{}") { r -> files[r.id()] ?: throw ApiError(404, "not-found") }
        on("GET", "api/content/{}") { r ->
            token(r)
            val content = store.find("contents", r.args[0])?.get("content") ?: throw ApiError(404, "not-found")
            json("content" to if (content.isJsonPrimitive) content.asString else content.toString())
        }
    }

    companion object {
        const val KCAL_PER_KM = 25
        const val CO2_PER_KM = 110
        const val SLOT = 900_000L
        val OPEN_CASES = setOf("reported", "in_recovery")
        val INVITE_STATES = setOf("open", "accepted", "denied", "revoked")
        val RIDE_FIELDS = arrayOf("name", "rating", "ride_type", "active_time", "error_mask")
        val USER_FIELDS = arrayOf("name", "display_name", "first_name", "last_name", "initials", "address", "house_number", "postal_code",
            "city", "country", "phone_number", "gender", "password", "privacy_statement_accepted")
    }
}
