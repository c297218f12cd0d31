package dependencies

import android.util.Log

/**
 * Debug logging through Android's log.
 */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
