/*
 * Watches one activity for screenshots and visible screen recordings and forwards each detection
 * to onScreenshot or onRecording, which run on the activity's main executor. register and
 * unregister are meant to be called as a pair. Each checks the device API level, so both do
 * nothing on older devices. A failed registration is logged as PAGE_ERROR instead of being thrown,
 * and the stored callback objects are what unregister needs to remove them later.
 */
package id.weltazo.exambro

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi
import java.util.function.Consumer

/**
 * Detects screenshots and screen-recording attempts.
 *
 * Screenshots are detected with [Activity.ScreenCaptureCallback] (API 34+).
 * Screen recording uses [WindowManager.addScreenRecordingCallback] (API 35+);
 * only the [WindowManager.SCREEN_RECORDING_STATE_VISIBLE] state is reported.
 * If a callback cannot be registered, the failure is logged and ignored.
 */
class ScreenCaptureMonitor(
    private val activity: Activity,
    private val onScreenshot: () -> Unit,
    private val onRecording: () -> Unit,
) {
    // Stored as Any so this class loads on older APIs (the callback types
    // only exist on 34 / 35).
    private var screenshotCb: Any? = null
    /**
     * Stays null when registration was skipped or failed, in which case unregister has nothing to
     * remove.
     */
    private var recordingCb: Any? = null

    fun register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerScreenshot()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerRecording()
        }
    }

    fun unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            unregisterScreenshot()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            unregisterRecording()
        }
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun registerScreenshot() {
        try {
            val cb = Activity.ScreenCaptureCallback { onScreenshot() }
            activity.registerScreenCaptureCallback(activity.mainExecutor, cb)
            screenshotCb = cb
        } catch (e: Exception) {
            SecurityLogger.log(
                SecurityEvent.PAGE_ERROR,
                "screenshot-callback unavailable: ${e.javaClass.simpleName}",
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun unregisterScreenshot() {
        try {
            (screenshotCb as? Activity.ScreenCaptureCallback)
                ?.let { activity.unregisterScreenCaptureCallback(it) }
        } catch (_: Exception) {
            // Best-effort cleanup.
        }
        // Cleared even if removal threw, so a later register starts from a clean state.
        screenshotCb = null
    }

    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    private fun registerRecording() {
        try {
            val consumer = Consumer<Int> { state ->
                if (state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                    onRecording()
                }
            }
            // Returns the current state; the consumer handles later changes.
            val initial = activity.windowManager.addScreenRecordingCallback(
                activity.mainExecutor,
                consumer,
            )
            recordingCb = consumer
            // A recording that is already visible at registration is reported once right away. The
            // consumer only fires on later changes, so without this check such a recording would
            // go unnoticed.
            if (initial == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                onRecording()
            }
        } catch (e: Exception) {
            SecurityLogger.log(
                SecurityEvent.PAGE_ERROR,
                "recording-callback unavailable: ${e.javaClass.simpleName}",
            )
        }
    }

    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    private fun unregisterRecording() {
        try {
            (recordingCb as? Consumer<Int>)
                ?.let { activity.windowManager.removeScreenRecordingCallback(it) }
        } catch (_: Exception) {
            // Best-effort cleanup.
        }
        recordingCb = null
    }
}
