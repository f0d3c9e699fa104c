/*
 * Holds the process-wide exam session state and the URL rules that depend on it. Operator input is
 * cleaned by normalizeUrl or normalizeCode, and setExamUrl stores the chosen URL together with its
 * lowercased host. isAllowed gates navigation and isProxyHostAllowed gates sub-resource fetches;
 * both read that stored host, so the exam origin is admitted only after setExamUrl has run. When
 * the stored host is a Google Forms page host, both checks also admit Google forms pages or Google
 * asset hosts.
 */
package id.weltazo.exambro

import android.net.Uri
import java.util.Locale

object AppConfig {

    const val ALLOW_WEB_BACK = true
    const val APP_COOKIE_NAME = "exambro_app"
    /**
     * Durations in milliseconds; none of them is read by this object's own methods.
     */
    const val DOUBLE_BACK_WINDOW_MS = 2000L
    const val FOCUS_LOSS_WARN_MS = 1500L
    const val OBSCURED_WARN_COOLDOWN_MS = 3000L
    const val SPLASH_DELAY_MS = 250L
    const val TOKEN_REFRESH_MS = 180000L

    /**
     * Runtime-resolved exam URL, set via [setExamUrl]. Empty until an exam
     * URL has been set.
     */
    @Volatile
    var startUrl: String = ""
        /**
         * Writable only through setExamUrl and clearExamUrl, which always change startUrl and
         * activeHost together.
         */
        private set

    /** Host derived from [startUrl]; only this host is allowed for navigation. */
    @Volatile
    var activeHost: String = ""
        private set

    /**
     * Static, in-code navigation allowlist: only these hosts may be loaded.
     * The resolved exam host is added on top at runtime.
     */
    val ALLOWED_HOSTS: Set<String> = ""
        .split(",")
        .map { it.trim().lowercase() }
        .filter { it.isNotEmpty() }
        .toSet()

    /**
     * Google Forms surfaces that may be loaded. Navigation is still restricted
     * to this exact set (see [isAllowed]) — not the whole of google.com.
     */
    private val GOOGLE_FORM_PAGE_HOSTS = setOf(
        "forms.gle", "docs.google.com", "forms.google.com"
    )

    /**
     * Static asset/CDN hosts a Google Form needs to render but that are never a
     * page we navigate TO. They may be fetched as sub-resources only (see
     * [isProxyHostAllowed]); the WebView never top-level-navigates to them.
     */
    private val GOOGLE_FORM_ASSET_SUFFIXES = listOf(
        ".gstatic.com", ".googleapis.com", ".googleusercontent.com", ".google.com"
    )

    /**
     * Validates and normalizes a raw, operator-entered URL. Returns an
     * https-only URL string (e.g. "https://exam.example/exam") or null
     * if it isn't acceptable.
     */
    fun normalizeUrl(raw: String): String? {
        // Surrounding whitespace is dropped, but any inner whitespace rejects the input, so "exam
        // .example" gives null.
        val input = raw.trim()
        if (input.isEmpty() || input.any { it.isWhitespace() }) return null

        val withScheme = when {
            input.startsWith("https://", ignoreCase = true) -> input
            input.startsWith("http://", ignoreCase = true) ->
                "https://" + input.substring("http://".length) // never keep cleartext
            // Reject any other explicit scheme (ftp://, ...).
            "://" in input -> return null
            // Bare host/path from an operator -> assume https.
            else -> "https://$input"
        }

        // A parse failure or a missing host yields null instead of throwing.
        val uri = runCatching { Uri.parse(withScheme) }.getOrNull() ?: return null
        val host = uri.host?.lowercase() ?: return null
        // Must look like a real host: dotted or localhost.
        if ("." !in host && host != "localhost") return null
        // Returns the scheme-adjusted text, not a rebuilt URI, so host case, path and query stay
        // as typed.
        return withScheme
    }

    /**
     * Validates and normalizes a raw session code. Returns the uppercased
     * alphanumeric string if it is 6 to 12 characters long, or null.
     * Anything containing "://", '.', '/' or '\' is rejected.
     */
    fun normalizeCode(raw: String): String? {
        val t = raw.trim()
        // Refusing '.', '/', '\' and "://" first keeps URLs and paths from being taken as codes;
        // ':' and '=' stay allowed as prefix separators.
        if ("://" in t || '.' in t || '/' in t || '\\' in t) return null
        // Take the part after the last ':' and then the last '=' (so prefixed
        // codes like "code=ABC123" work), then strip any remaining
        // non-alphanumerics.
        val core = t.substringAfterLast(':').substringAfterLast('=')
            .filter { it.isLetterOrDigit() }
            .uppercase()
        // Worked: "code=ab-12 34" keeps "ab-12 34", which filters to "AB1234" (6 characters,
        // accepted); "id:abc12" gives "ABC12" (5 characters, null).
        return core.takeIf { it.length in 6..12 }
    }

    /** Sets the resolved exam URL and derives its allowed host. */
    fun setExamUrl(url: String) {
        startUrl = url
        // A URL with no parsable host leaves activeHost empty, so allHosts then returns only
        // ALLOWED_HOSTS even though startUrl is set.
        activeHost = Uri.parse(url).host?.lowercase().orEmpty()
    }

    /** Clears the active exam so the next session can be a different one. */
    fun clearExamUrl() {
        // Emptying activeHost also ends any Google-Form session, since the empty string is not a
        // page host.
        startUrl = ""
        activeHost = ""
    }

    /** All hosts the WebView is allowed to navigate to this session. */
    fun allHosts(): Set<String> =
        if (activeHost.isEmpty()) ALLOWED_HOSTS else ALLOWED_HOSTS + activeHost

    /** Whether this session was launched as referenced (Google Forms) content. */
    fun isGoogleFormSession(): Boolean = activeHost in GOOGLE_FORM_PAGE_HOSTS

    /** A Google-owned host (form page or its asset/CDN sub-resources). */
    fun isGoogleHost(host: String): Boolean =
        host in GOOGLE_FORM_PAGE_HOSTS ||
            host == "google.com" ||
            GOOGLE_FORM_ASSET_SUFFIXES.any { host.endsWith(it) }

    /**
     * Hosts the local origin-proxy may fetch as sub-resources. The exam host
     * always; plus, for a Google-Form session, only genuine Google hosts — so
     * no other origin can ever be proxied. Navigation to these asset hosts is
     * never allowed ([isAllowed]).
     */
    fun isProxyHostAllowed(host: String): Boolean =
        host.isNotEmpty() && (
            host in allHosts() ||
                (isGoogleFormSession() && isGoogleHost(host))
            )

    /**
     * True for a URL on a Google-Form page (forms.gle / docs.google.com/forms /
     * forms.google.com).
     */
    private fun isGoogleFormPage(uri: Uri, host: String): Boolean {
        if (host !in GOOGLE_FORM_PAGE_HOSTS) return false
        // forms.gle and forms.google.com qualify on any path.
        if (host != "docs.google.com") return true
        val path = uri.path.orEmpty() // docs.google.com also hosts Docs/Sheets/Slides
        // Only "/forms" or a path under "/forms/" matches, so "/formsX" or "/document/..." on
        // docs.google.com is refused.
        return path == "/forms" || path.startsWith("/forms/")
    }

    /**
     * True only for: the active exam host under https, any in-code
     * [ALLOWED_HOSTS] host under https, OR — for a Google-Form session only — a
     * genuine forms page (forms.gle / docs.google.com/forms / forms.google.com).
     * No exceptions otherwise. Non-https schemes (http, mailto:, intent:,
     * javascript:, file:, content:) are always denied, even off-host.
     * Defense-in-depth: the proxy separately refuses non-allowed hosts.
     */
    fun isAllowed(uri: Uri?): Boolean {
        if (uri == null) return false
        val host = uri.host?.lowercase() ?: return false
        // A URI with no host, such as mailto:, already failed on the line above, before the scheme
        // is checked.
        if (!"https".equals(uri.scheme, ignoreCase = true)) return false

        return when {
            // Exam / allowlisted host: allowed, except a Google form host inside
            // a Google-Form session, which must still be a forms page.
            host == activeHost || host in ALLOWED_HOSTS ->
                !(isGoogleFormSession() && host in GOOGLE_FORM_PAGE_HOSTS) ||
                    isGoogleFormPage(uri, host)
            // Google-Form mode: a genuine forms page only. Google asset/CDN
            // sub-resources resolve through the proxy and are never navigated to
            // (so they're denied here too).
            isGoogleFormSession() -> isGoogleFormPage(uri, host)
            else -> false
        }
    }
}
