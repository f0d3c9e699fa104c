/*
 * Builds a token whose HMAC covers the application ID, while the token text carries only the
 * timestamp, version code and digest, so a checker must already know the ID and secret.
 */
package id.weltazo.exambro

import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Generates the app-origin token.
 *
 * Format: `v1.<unixSeconds>.<versionCode>.<hex(HMAC-SHA256("v1|<ts>|<pkg>|<vc>", secret))>`
 */
object AppToken {

    fun create(
        secret: String,
        applicationId: String,
        versionCode: Int,
        nowSeconds: Long = System.currentTimeMillis() / 1000,
    ): String {
        val payload = "v1|$nowSeconds|$applicationId|$versionCode"
        val mac = Mac.getInstance("HmacSHA256").apply {
            init(SecretKeySpec(secret.toByteArray(StandardCharsets.UTF_8), "HmacSHA256"))
        }
        // Each byte becomes two lowercase hex digits, so the 32-byte MAC yields 64 characters.
        val hex = mac.doFinal(payload.toByteArray(StandardCharsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return "v1.$nowSeconds.$versionCode.$hex"
    }
}
