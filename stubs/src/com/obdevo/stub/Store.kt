// Backend stand-in: the in-memory accounts, devices, payments and support requests, with the backend's rules.
package com.obdevo.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.text.Normalizer
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

internal class ApiError(val status: Int, val body: Map<String, Any?>) : RuntimeException(body["message"].toString())

internal fun notFound(message: String = "Recurso no encontrado.") = ApiError(404, mapOf("message" to message))

internal fun invalid(field: String, text: String): Nothing =
    throw ApiError(422, mapOf("message" to text, "errors" to mapOf(field to listOf(text))))

/** Collects the first failed rule of each field; done() answers them as Laravel's 422 does. */
internal class Checks {
    private val errors = linkedMapOf<String, List<String>>()

    fun check(ok: Boolean, field: String, text: String): Checks {
        // Only the first failed rule of each field is kept. A Laravel validator without bail lists
        // every failed rule of a field, so a short, unconfirmed password yields only the length
        // message here.
        if (!ok && field !in errors) errors[field] = listOf(text)
        return this
    }

    fun done() {
        if (errors.isNotEmpty()) throw ApiError(422, mapOf("message" to errors.values.first()[0], "errors" to errors))
    }
}

/** A JSON request body; strings come trimmed and blank ones null, passwords as sent (Laravel's middleware). */
internal class Body(private val json: JsonObject) {
    fun str(key: String): String? {
        val e = json.get(key)?.takeIf { it.isJsonPrimitive } ?: return null
        return (if ("password" in key) e.asString else e.asString.trim()).ifEmpty { null }
    }

    fun accepted(key: String) = str(key)?.lowercase() in setOf("true", "1", "yes", "on")
}

// Property names become the JSON keys in snake_case (see the Gson set-up in BackendStub).
internal class User(val id: Long, var name: String, var email: String, @Transient var password: String) {
    val isActive = true
    var lastLoginAt: OffsetDateTime? = null
}

internal class Business(val id: Long, val name: String, val slug: String, val currency: String, val ownerUserId: Long) {
    val status = "active"
    var timezone: String = ""
    val parserVersion = "1.0"
}

internal class Device(
    val id: Long, val businessId: Long, val uuid: String, var deviceName: String, var deviceType: String,
    val platform: String?, var status: String, var lastSeenAt: OffsetDateTime, val appVersion: String?,
    val createdAt: OffsetDateTime,
) {
    val pushToken: String? = null
    val metadata: Map<String, Any?>? = null
}

internal class Payment(
    val id: Long, val businessId: Long, var deviceId: Long?, val amount: Double?, val currency: String,
    val senderName: String?, val notificationTitle: String, val notificationMessage: String?,
    val rawNotification: String?, val bankName: String, val sourcePackage: String, val parsedAt: OffsetDateTime,
    val receivedAt: OffsetDateTime, val detectionStatus: String,
)

internal class Deletion(val requestedAt: OffsetDateTime, val scheduledFor: OffsetDateTime, val reason: String?) {
    val status = "pending"
    val canCancel = true
}

private class ResetCode(val code: String, val expiresAt: OffsetDateTime)

private class Contact(val id: Long, val userId: Long, val category: String, val subject: String, val message: String, val channel: String?)

private fun resource(path: String): JsonObject =
    JsonParser.parseString(Store::class.java.getResource(path)!!.readText()).asJsonObject.apply { remove("_comment") }

private fun JsonObject.s(key: String): String = get(key).asString

// Lower case without accents, so "Bogotá" and "bogota" compare equal.
private fun fold(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

private val bankPackages = mapOf("com.nequi.mobileapp" to "Nequi", "com.todo1.mobile" to "Bancolombia", "com.davivienda.daviplataapp" to "Daviplata")
private val bankNames = listOf("Nequi", "Bancolombia", "Daviplata", "Davivienda", "BBVA", "Banco de Bogotá", "Banco Popular", "Colpatria")
private val mainBanks = setOf("nequi", "bancolombia", "daviplata")
private val moneyRegex = Regex("""\$\s*(\d[\d.,]*)""")
private val numberRegex = Regex("""(?<![\d.,/*])(\d{1,3}(?:\.\d{3})+(?:,\d{1,2})?|\d{4,}(?:[.,]\d{1,2})?)(?![\d/])""")
private val senderRegex = Regex("""\b[Dd]e\s+(\p{Lu}\p{L}+(?:\s+\p{Lu}\p{L}+){0,3})""")

private fun round2(x: Double) = Math.round(x * 100) / 100.0

internal class Store {
    private val seed = resource("/stubs/seed.json")
    val hub = resource("/stubs/support-hub.json")
    private val deletionConfig = hub.getAsJsonObject("account_deletion")
    private val graceDays = deletionConfig.get("grace_days").asLong
    private val confirmationWord = deletionConfig.s("confirmation_word")
    val demo: JsonObject = seed.getAsJsonArray("accounts")[0].asJsonObject

    private val random = SecureRandom()
    private var nextId = 1L
    private val users = mutableListOf<User>()
    private val businesses = mutableListOf<Business>()
    private val tokens = mutableMapOf<String, Long>()
    private val devices = mutableListOf<Device>()
    private val payments = mutableListOf<Payment>()
    private val codes = mutableMapOf<String, ResetCode>()
    private val mailed = mutableMapOf<String, String>()
    private val contacts = mutableListOf<Contact>()
    private val deletions = mutableMapOf<Long, Deletion>()

    private fun id() = nextId++
    private fun zone() = ZoneId.systemDefault()
    private fun now() = OffsetDateTime.now(zone()).truncatedTo(ChronoUnit.SECONDS)
    private fun today() = LocalDate.now(zone())
    private fun day(t: OffsetDateTime) = t.atZoneSameInstant(zone()).toLocalDate()

    fun reset() {
        listOf(users, businesses, devices, payments, contacts).forEach { it.clear() }
        listOf(tokens, codes, mailed, deletions).forEach { it.clear() }
        val now = now()
        for (a in seed.getAsJsonArray("accounts").map { it.asJsonObject }) {
            val user = createAccount(a.s("name"), a.s("email"), a.s("password"), a.s("business_name"), a.s("currency"))
            val business = businessOf(user)
            for (d in a.getAsJsonArray("devices").map { it.asJsonObject }) {
                val seen = now.minusMinutes(d.get("minutes_ago").asLong)
                devices += Device(id(), business.id, d.s("uuid"), d.s("device_name"), d.s("device_type"), "android",
                    d.s("status"), seen, "1.0.0", now.minusDays(30))
            }
            for (p in a.getAsJsonArray("payments").map { it.asJsonObject }) {
                val at = today().minusDays(p.get("days_ago").asLong).atTime(LocalTime.parse(p.s("time")))
                    .atZone(zone()).toOffsetDateTime()
                val device = devices.first { it.businessId == business.id && it.uuid == p.s("device") }
                // A time later today than the start would be a payment from the future.
                addPayment(business, device, p.s("package"), p.s("title"), p.s("message"), null, business.currency, minOf(at, now))
            }
        }
    }

    fun sentResetCode(email: String): String? = mailed[email.trim().lowercase()]

    // ---- accounts ----

    private fun createAccount(name: String, email: String, password: String, businessName: String, currency: String): User {
        val user = User(id(), name, email, password).also { users += it }
        val slug = fold(businessName).replace(Regex("[^a-z0-9]+"), "-").trim('-') + "-" + user.id
        businesses += Business(id(), businessName, slug, currency, user.id)
        return user
    }

    private fun businessOf(user: User) = businesses.first { it.ownerUserId == user.id }.also { it.timezone = zone().id }

    private fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email, ignoreCase = true) }

    private fun isEmail(s: String?) = s != null && Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(s)

    private fun newToken(user: User): String {
        val bytes = ByteArray(20).also { random.nextBytes(it) }
        return bytes.joinToString("") { "%02x".format(it) }.also { tokens[it] = user.id }
    }

    fun user(token: String?): User =
        token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
            ?: throw ApiError(401, mapOf("message" to "Unauthenticated."))

    private fun checkNewPassword(c: Checks, body: Body, confirm: Boolean) {
        val password = body.str("password")
        c.check((password?.length ?: 0) >= 8, "password", "La contraseña debe tener al menos 8 caracteres.")
        if (confirm) c.check(password == body.str("password_confirmation"), "password", "La confirmación de la contraseña no coincide.")
    }

    fun register(body: Body): Map<String, Any?> {
        val name = body.str("name")
        val email = body.str("email")
        val c = Checks().check(name != null, "name", "El nombre es obligatorio.")
            .check(isEmail(email), "email", "Ingresa un correo electrónico válido.")
            .check(userByEmail(email) == null, "email", "Este correo electrónico ya está registrado.")
        checkNewPassword(c, body, confirm = false)
        c.check(body.accepted("accepted_legal"), "accepted_legal", "Debes aceptar los términos y la política de privacidad.").done()
        val user = createAccount(name!!, email!!, body.str("password")!!, "Negocio de $name", "COP")
        user.lastLoginAt = now()
        return mapOf("message" to "Cuenta creada correctamente.", "user" to user, "business" to businessOf(user), "token" to newToken(user))
    }

    fun login(body: Body): Map<String, Any?> {
        val email = body.str("email")
        Checks().check(email != null, "email", "El correo electrónico es obligatorio.")
            .check(body.str("password") != null, "password", "La contraseña es obligatoria.").done()
        val user = userByEmail(email)?.takeIf { it.password == body.str("password") }
            ?: invalid("email", "Las credenciales no son correctas.")
        user.lastLoginAt = now()
        return mapOf("message" to "Inicio de sesión exitoso.", "user" to user, "business" to businessOf(user), "token" to newToken(user))
    }

    fun logout(token: String?): Map<String, Any?> {
        user(token)
        tokens.remove(token)
        return mapOf("message" to "Sesión cerrada correctamente.")
    }

    fun me(user: User): Map<String, Any?> = businessOf(user).let { mapOf("user" to user, "business" to it, "businesses" to listOf(it)) }

    fun updateProfile(user: User, body: Body): Map<String, Any?> {
        val name = body.str("name")
        val email = body.str("email")
        Checks().check(name != null, "name", "El nombre es obligatorio.")
            .check(isEmail(email), "email", "Ingresa un correo electrónico válido.")
            .check(userByEmail(email).let { it == null || it === user }, "email", "Este correo electrónico ya está registrado.").done()
        user.name = name!!
        user.email = email!!
        return mapOf("message" to "Perfil actualizado correctamente.", "user" to user)
    }

    fun changePassword(user: User, body: Body): Map<String, Any?> {
        val c = Checks().check(body.str("current_password") == user.password, "current_password", "La contraseña actual no es correcta.")
        checkNewPassword(c, body, confirm = true)
        c.done()
        user.password = body.str("password")!!
        return mapOf("message" to "Contraseña actualizada correctamente.")
    }

    // ---- password reset by code ----

    fun requestResetCode(body: Body): Map<String, Any?> {
        val email = body.str("email")
        Checks().check(isEmail(email), "email", "Ingresa un correo electrónico válido.").done()
        userByEmail(email)?.let { user ->
            val code = (1..6).joinToString("") { random.nextInt(10).toString() }
            val key = user.email.lowercase()
            codes[key] = ResetCode(code, now().plusMinutes(15))
            mailed[key] = code
            println("[stub] reset code for ${user.email}: $code")
        }
        // The same answer whether or not the account exists.
        return mapOf("message" to "Si el correo está registrado, te enviamos un código de verificación.", "expires_in_minutes" to 15)
    }

    private fun validCode(body: Body): ResetCode {
        return codes[body.str("email")?.lowercase()]?.takeIf { it.code == body.str("code") && it.expiresAt > now() }
            ?: invalid("code", "El código no es válido o ha expirado.")
    }

    fun verifyResetCode(body: Body): Map<String, Any?> {
        val rc = validCode(body)
        return mapOf("message" to "Código verificado.", "verified" to true, "expires_at" to rc.expiresAt)
    }

    fun resetPassword(body: Body): Map<String, Any?> {
        validCode(body)
        Checks().also { checkNewPassword(it, body, confirm = true) }.done()
        val user = userByEmail(body.str("email"))!!
        user.password = body.str("password")!!
        codes.remove(user.email.lowercase())
        return mapOf("message" to "Tu contraseña fue restablecida. Ya puedes iniciar sesión.")
    }

    // ---- devices ----

    private fun devicesOf(user: User) = businessOf(user).let { b -> devices.filter { it.businessId == b.id } }

    fun devices(user: User) = mapOf("data" to devicesOf(user))

    fun registerDevice(user: User, body: Body): Map<String, Any?> {
        val uuid = body.str("uuid")
        Checks().check(uuid != null, "uuid", "El identificador del dispositivo es obligatorio.")
            .check(devicesOf(user).none { it.uuid == uuid }, "uuid", "Este dispositivo ya está registrado.")
            .check(body.str("device_name") != null, "device_name", "El nombre del dispositivo es obligatorio.")
            .check(body.str("device_type") != null, "device_type", "El tipo de dispositivo es obligatorio.").done()
        val now = now()
        val device = Device(id(), businessOf(user).id, uuid!!, body.str("device_name")!!, body.str("device_type")!!,
            body.str("platform") ?: "android", body.str("status") ?: "online", now, body.str("app_version"), now)
        devices += device
        return mapOf("message" to "Dispositivo registrado correctamente.", "device" to device)
    }

    private fun deviceById(user: User, id: Long) =
        devicesOf(user).firstOrNull { it.id == id } ?: throw notFound("Dispositivo no encontrado.")

    fun updateDevice(user: User, id: Long, body: Body): Map<String, Any?> {
        val device = deviceById(user, id)
        body.str("device_name")?.let { device.deviceName = it }
        body.str("device_type")?.let { device.deviceType = it }
        body.str("status")?.let { device.status = it }
        return mapOf("message" to "Dispositivo actualizado correctamente.", "device" to device)
    }

    fun deleteDevice(user: User, id: Long): Map<String, Any?> {
        val device = deviceById(user, id)
        devices.remove(device)
        payments.filter { it.deviceId == device.id }.forEach { it.deviceId = null }
        return mapOf("message" to "Dispositivo eliminado correctamente.")
    }

    fun heartbeat(user: User, body: Body): Map<String, Any?> {
        val device = devicesOf(user).firstOrNull { it.uuid == body.str("uuid") } ?: throw notFound("Dispositivo no encontrado.")
        device.status = body.str("status") ?: "online"
        device.lastSeenAt = now()
        return mapOf("message" to "Heartbeat registrado.", "device" to device)
    }

    // ---- payment notifications ----

    private fun findBank(pkg: String, text: String) =
        bankPackages[pkg.lowercase()] ?: bankNames.firstOrNull { fold(it) in fold(text) } ?: "Otro banco"

    // Colombian format: dots group thousands, a comma (or a last separator with 1-2 digits) starts cents.
    private fun findAmount(text: String): Double? {
        val raw = (moneyRegex.find(text) ?: numberRegex.find(text))?.groupValues?.get(1)?.trimEnd('.', ',') ?: return null
        val sep = maxOf(raw.lastIndexOf('.'), raw.lastIndexOf(','))
        val cents = sep >= 0 && raw.length - sep - 1 in 1..2
        val whole = (if (cents) raw.substring(0, sep) else raw).filter { it.isDigit() }.ifEmpty { "0" }
        return "$whole.${if (cents) raw.substring(sep + 1) else "0"}".toDouble().takeIf { it > 0 }
    }

    private fun findSender(text: String) = senderRegex.findAll(text).map { it.groupValues[1] }
        .firstOrNull { name -> bankNames.none { fold(name).startsWith(fold(it)) || fold(name) in fold(it) } }

    private fun addPayment(
        business: Business, device: Device?, pkg: String, title: String, message: String?, raw: String?,
        currency: String, receivedAt: OffsetDateTime,
    ) {
        val text = listOfNotNull(title, message, raw).joinToString(". ")
        val amount = findAmount(text)
        payments += Payment(id(), business.id, device?.id, amount, currency, findSender(text), title, message, raw,
            findBank(pkg, text), pkg, now(), receivedAt, if (amount != null) "parsed" else "review")
    }

    fun intake(user: User, body: Body): Map<String, Any?> {
        val device = devicesOf(user).firstOrNull { it.uuid == body.str("device_uuid") }
        val receivedAt = body.str("received_at")?.let { runCatching { OffsetDateTime.parse(it).atZoneSameInstant(zone()).toOffsetDateTime() }.getOrNull() }
        Checks().check(device != null, "device_uuid", "El dispositivo no está registrado en este negocio.")
            .check(body.str("package_name") != null, "package_name", "El paquete de la aplicación es obligatorio.")
            .check(body.str("title") != null, "title", "El título de la notificación es obligatorio.")
            .check(receivedAt != null, "received_at", "La fecha de recepción no es válida.").done()
        val business = businessOf(user)
        addPayment(business, device, body.str("package_name")!!, body.str("title")!!, body.str("message"),
            body.str("raw_notification"), body.str("currency") ?: business.currency, receivedAt!!)
        return mapOf("message" to "Notificación recibida.")
    }

    private fun paymentsOf(user: User) = businessOf(user).let { b ->
        payments.filter { it.businessId == b.id }.sortedWith(compareByDescending<Payment> { it.receivedAt.toInstant() }.thenByDescending { it.id })
    }

    private fun matchesBank(p: Payment, bank: String?) = when (val key = bank?.lowercase()) {
        null -> true
        "others" -> p.bankName.lowercase() !in mainBanks
        else -> p.bankName.lowercase() == key
    }

    fun paymentList(user: User, q: Map<String, String>): Map<String, Any?> {
        val search = q["search"]?.trim()?.takeIf { it.isNotEmpty() }?.let(::fold)
        val found = paymentsOf(user).filter { p ->
            matchesBank(p, q["bank_name"]?.takeIf { it.isNotBlank() }) && (search == null ||
                listOfNotNull(p.senderName, p.notificationTitle, p.notificationMessage, p.rawNotification, p.bankName).any { search in fold(it) })
        }
        val perPage = q["per_page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 15
        val page = q["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val lastPage = maxOf(1, (found.size + perPage - 1) / perPage)
        val meta = mapOf("current_page" to page, "last_page" to lastPage, "per_page" to perPage, "total" to found.size)
        return mapOf("data" to found.drop((page - 1) * perPage).take(perPage), "meta" to meta)
    }

    // ---- dashboard ----

    private fun total(ps: List<Payment>) = round2(ps.sumOf { it.amount ?: 0.0 })

    fun summary(user: User): Map<String, Any?> {
        val all = paymentsOf(user)
        val today = all.filter { day(it.receivedAt) == today() }
        val devs = devicesOf(user)
        return mapOf("data" to mapOf(
            "business" to businessOf(user),
            "today_total_amount" to total(today),
            "today_payments_count" to today.size,
            "all_time_total_amount" to total(all),
            "online_devices_count" to devs.count { it.status == "online" },
            "total_devices_count" to devs.size,
            "last_payment" to all.firstOrNull(),
        ))
    }

    private fun date(q: Map<String, String>, key: String, text: String): LocalDate? =
        q[key]?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: invalid(key, text) }

    // Missing dates default to the last 7 days; the timeline has a point for every day of the range.
    fun statistics(user: User, q: Map<String, String>): Map<String, Any?> {
        val to = date(q, "date_to", "La fecha final no es válida.") ?: today()
        val from = date(q, "date_from", "La fecha inicial no es válida.") ?: to.minusDays(6)
        if (from > to) invalid("date_to", "La fecha final debe ser igual o posterior a la fecha inicial.")
        val bank = q["bank_name"]?.takeIf { it.isNotBlank() }
        val found = paymentsOf(user).filter { matchesBank(it, bank) && day(it.receivedAt) in from..to }
        val byDay = found.groupBy { day(it.receivedAt) }
        val amounted = found.count { it.amount != null }
        val headline = mapOf(
            "total_amount" to total(found),
            "payments_count" to found.size,
            "average_amount" to if (amounted == 0) 0.0 else round2(total(found) / amounted),
            "online_devices_count" to devicesOf(user).count { it.status == "online" },
            "latest_payment_at" to found.firstOrNull()?.receivedAt,
        )
        val breakdown = found.groupBy { it.bankName }
            .map { (name, ps) -> mapOf("bank_name" to name, "payments_count" to ps.size, "total_amount" to total(ps)) }
            .sortedByDescending { it["total_amount"] as Double }
        val timeline = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }.map { d ->
            val ps = byDay[d].orEmpty()
            mapOf("date" to d.toString(), "payments_count" to ps.size, "total_amount" to total(ps))
        }.toList()
        return mapOf("data" to mapOf(
            "business" to businessOf(user),
            "filters" to mapOf("bank_name" to bank, "date_from" to from.toString(), "date_to" to to.toString()),
            "headline" to headline,
            "bank_breakdown" to breakdown,
            "timeline" to timeline,
        ))
    }

    // ---- support ----

    fun contact(user: User, body: Body): Map<String, Any?> {
        Checks().check(body.str("category") != null, "category", "Selecciona una categoría.")
            .check(body.str("subject") != null, "subject", "El asunto es obligatorio.")
            .check(body.str("message") != null, "message", "El mensaje es obligatorio.").done()
        val request = Contact(id(), user.id, body.str("category")!!, body.str("subject")!!, body.str("message")!!, body.str("preferred_channel"))
        contacts += request
        return mapOf("message" to "Recibimos tu mensaje. Te responderemos pronto.", "request_id" to request.id)
    }

    fun deletionStatus(user: User): Map<String, Any?> =
        mapOf("has_pending_request" to (user.id in deletions)) + deletionConfig.entrySet().associate { it.key to it.value } +
            mapOf("request" to deletions[user.id])

    fun requestDeletion(user: User, body: Body): Map<String, Any?> {
        if (user.id in deletions) invalid("account", "Ya tienes una solicitud de eliminación pendiente.")
        Checks().check(body.str("current_password") == user.password, "current_password", "La contraseña actual no es correcta.")
            .check(body.str("confirmation_word") == confirmationWord, "confirmation_word", "Escribe $confirmationWord para confirmar.").done()
        val now = now()
        val deletion = Deletion(now, now.plusDays(graceDays), body.str("reason"))
        deletions[user.id] = deletion
        return mapOf(
            "message" to "Solicitud registrada. Tu cuenta se eliminará en $graceDays días si no la cancelas.",
            "scheduled_for" to deletion.scheduledFor,
            "grace_days" to graceDays,
        )
    }

    fun cancelDeletion(user: User): Map<String, Any?> {
        deletions.remove(user.id) ?: invalid("account", "No tienes una solicitud de eliminación pendiente.")
        return mapOf("message" to "Solicitud de eliminación cancelada.")
    }

    init { reset() }
}
