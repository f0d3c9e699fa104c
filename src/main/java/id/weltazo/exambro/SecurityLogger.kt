/*
 * Records security events as "timestamp | EVENT | detail" lines. Each line goes to logcat, to an
 * in-memory ring that recent() returns, and, once init has set the file, to a file appended on a
 * low-priority daemon thread. Building a line and reading the buffer both synchronize on this
 * object. The file write happens asynchronously, so recent() can show a line before it reaches
 * disk, and events logged before init are never written to the file.
 */
package id.weltazo.exambro

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Local security/event logger. Writes to logcat, keeps the most recent lines
 * in memory and appends them to a size-limited file in the app's files dir.
 */
object SecurityLogger {
    private const val TAG = "ExambroSecurity"
    private const val FILE_NAME = "security-events.log"
    private const val MAX_BYTES = 256 * 1024L // keep the file small
    private const val MAX_BUFFER = 200        // recent-events ring

    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside synchronized(this).
     */
    private val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /** Recent events kept in memory. */
    private val buffer = ArrayDeque<String>()

    @Volatile private var file: File? = null
    // Single low-priority daemon thread for file writes, off the caller's thread.
    private val writer: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "security-log-writer").apply { isDaemon = true; priority = Thread.MIN_PRIORITY }
    }

    @Synchronized
    fun init(context: Context) {
        if (file == null) {
            file = File(context.filesDir, FILE_NAME)
        }
    }

    fun log(event: SecurityEvent, detail: String = "") {
        // Build + buffer the line synchronously (cheap, bounded).
        val line = synchronized(this) {
            val l = "${fmt.format(Date())} | ${event.name} | $detail"
            buffer.addLast(l)
            // When the 201st line is added, the oldest line is dropped, so at most 200 lines are
            // kept.
            while (buffer.size > MAX_BUFFER) buffer.removeFirst()
            l
        }
        Log.i(TAG, line)
        val f = file ?: return
        // If the executor rejects the task, the line is missing from the file but has already gone
        // to logcat and the buffer.
        try {
            writer.execute {
                try {
                    // The size is checked before appending, so the file can grow past MAX_BYTES by
                    // one line. Each rotation discards all earlier history.
                    if (f.length() > MAX_BYTES) f.writeText("") // rotate by truncation
                    f.appendText(line + "\n")
                } catch (e: Exception) {
                    Log.w(TAG, "Gagal menulis log: ${e.javaClass.simpleName}")
                }
            }
        } catch (_: Exception) { /* write not scheduled — ignore */ }
    }

    /** Snapshot of recent events. */
    @Synchronized
    fun recent(): List<String> = buffer.toList()

    /** Reduce a URL to scheme://host/path, dropping query and fragment. */
    fun sanitizeUrl(url: String?): String {
        // Drops the query and fragment so they never reach the log; the scheme, host and path are
        // kept, and "?" is returned if parsing throws.
        return try {
            val u = Uri.parse(url ?: "")
            "${u.scheme}://${u.host}${u.path ?: ""}"
        } catch (_: Exception) {
            "?"
        }
    }
}
