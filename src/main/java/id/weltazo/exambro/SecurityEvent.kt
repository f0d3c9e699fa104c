/*
 * Lists the event kinds that SecurityLogger records. Each entry's name is written verbatim as the
 * middle field of a log line, so renaming an entry changes the logged text. ScreenCaptureMonitor
 * also reuses PAGE_ERROR for failed callback registration.
 */
package id.weltazo.exambro

/** Security-relevant events recorded by SecurityLogger. */
enum class SecurityEvent {
    APP_STARTED,
    FOCUS_LOST,
    FOCUS_REGAINED,
    APP_BACKGROUNDED,
    APP_FOREGROUNDED,
    MULTI_WINDOW_ENTERED,
    MULTI_WINDOW_EXITED,
    OBSCURED_TOUCH,
    NAVIGATION_BLOCKED,
    POPUP_BLOCKED,
    DOWNLOAD_BLOCKED,
    SSL_ERROR,
    PAGE_ERROR,
    // -- Screen-capture detection (see ScreenCaptureMonitor) --
    SCREENSHOT_DETECTED,
    SCREEN_RECORDING_DETECTED,
    RENDER_PROCESS_GONE,
    // -- Exit flow --
    BACK_PRESSED,
    WARNING_SHOWN,
    LOCK_RELEASED,
    EXIT_CONFIRMED,
    EXIT_CANCELLED,
}
