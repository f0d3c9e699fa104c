/*
 * Checks AppConfig's input rules (code and link normalization) and its per-session URL rules for
 * plain exam hosts and Forms sessions. It also compares AppToken with a fixed value and checks
 * SecurityLogger's line format, its 200-line limit and its URL sanitizing. Every test starts with
 * the exam cleared, since the rules depend on that process-wide state.
 */
package id.weltazo.exambro

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun allowed(url: String) = AppConfig.isAllowed(Uri.parse(url))

    @Before
    fun noExam() = AppConfig.clearExamUrl()

    @Test
    fun normalizeUrlUpgradesAndRefuses() {
        // The text is trimmed and http is replaced by https, while the host's letter case is kept.
        assertEquals("https://Ujian.Example.org/a?b=1", AppConfig.normalizeUrl(" http://Ujian.Example.org/a?b=1 "))
        assertEquals("https://ujian.example.org/x", AppConfig.normalizeUrl("ujian.example.org/x"))
        // localhost with a port passes without a dot; "intranet/ujian" below has neither and is
        // refused.
        assertEquals("https://localhost:8443", AppConfig.normalizeUrl("localhost:8443"))
        assertNull(AppConfig.normalizeUrl("ftp://ujian.example.org"))
        assertNull(AppConfig.normalizeUrl("ujian .example.org"))
        assertNull(AppConfig.normalizeUrl("intranet/ujian"))
        assertNull(AppConfig.normalizeUrl(""))
    }

    @Test
    fun normalizeCodeTakesPrefixedCodesWithinBounds() {
        // The prefix is stripped, dashes and spaces are removed, and letters are uppercased,
        // giving 6 characters.
        assertEquals("AB1234", AppConfig.normalizeCode("code=ab-12 34"))
        assertEquals("MTK12A", AppConfig.normalizeCode("id:mtk12a"))
        assertEquals("ABCDEF123456", AppConfig.normalizeCode("abcdef123456"))
        // Five characters are refused and 13 are refused, while 6 and 12 pass.
        assertNull(AppConfig.normalizeCode("id:abc12"))
        assertNull(AppConfig.normalizeCode("abcdef1234567"))
        assertNull(AppConfig.normalizeCode("ujian.example.org"))
        assertNull(AppConfig.normalizeCode("soal/ABC123"))
        // Text containing a dot, a slash or a backslash is never taken as a code.
        assertNull(AppConfig.normalizeCode("soal\\ABC123"))
    }

    @Test
    fun examHostIsAllowedOnlyUnderHttpsDuringItsSession() {
        assertFalse(allowed("https://ujian.example.org/"))
        assertFalse(AppConfig.isProxyHostAllowed("ujian.example.org"))
        // The host is set in mixed case, and the lowercase checks below still pass, so hosts
        // compare without case.
        AppConfig.setExamUrl("https://Ujian.example.org/matematika")
        assertTrue(allowed("https://ujian.example.org/soal/1"))
        assertFalse(allowed("http://ujian.example.org/soal/1"))
        assertFalse(allowed("https://lain.example.org/"))
        assertTrue(AppConfig.isProxyHostAllowed("ujian.example.org"))
        assertFalse(AppConfig.isProxyHostAllowed("fonts.gstatic.com"))
    }

    @Test
    fun googleFormsSessionAllowsFormsPagesAndProxiesAssets() {
        AppConfig.setExamUrl("https://docs.google.com/forms/d/abc/viewform")
        assertTrue(allowed("https://docs.google.com/forms/d/abc/formResponse"))
        assertTrue(allowed("https://forms.gle/xyz"))
        assertFalse(allowed("https://docs.google.com/document/d/abc"))
        // The forms path must match as a whole segment, so /formsX is refused.
        assertFalse(allowed("https://docs.google.com/formsX"))
        assertFalse(allowed("https://fonts.gstatic.com/s/a.woff"))
        // The asset host may be fetched as a subresource but not navigated to, and only while a
        // Forms session is set.
        assertTrue(AppConfig.isProxyHostAllowed("fonts.gstatic.com"))
        assertFalse(AppConfig.isProxyHostAllowed("gstatic.evil.example"))
        AppConfig.clearExamUrl()
        assertFalse(allowed("https://forms.gle/xyz"))
        assertFalse(AppConfig.isProxyHostAllowed("fonts.gstatic.com"))
    }

    @Test
    fun appTokenMatchesAnHmacComputedOutside() {
        // printf 'v1|1700000000|id.weltazo.exambro|7' | openssl dgst -sha256 -hmac s3cret
        assertEquals(
            "v1.1700000000.7.0ea2b910bb82387109135f94e6a3b1e7ef01861c4b630a42427b1872963d1eea",
            AppToken.create("s3cret", "id.weltazo.exambro", 7, 1700000000),
        )
    }

    @Test
    fun securityLoggerFormatsLinesKeepsTheLast200AndSanitizesUrls() {
        // 205 lines are written, so n0 to n4 are dropped and n5 becomes the oldest kept line.
        repeat(205) { SecurityLogger.log(SecurityEvent.PAGE_ERROR, "n$it") }
        val recent = SecurityLogger.recent()
        assertEquals(200, recent.size)
        assertTrue(recent.first().endsWith(" | PAGE_ERROR | n5"))
        assertTrue(recent.last().matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\| PAGE_ERROR \\| n204")))
        // The query and fragment are removed, while the scheme, host and path are kept.
        assertEquals("https://ujian.example.org/a/b", SecurityLogger.sanitizeUrl("https://ujian.example.org/a/b?token=1#top"))
    }
}
