package Settings

import java.util.Locale

/**
 * Languages the app's texts are written in, with their ISO 639-1 [code].
 */
enum class Language(val code: String) {
    ENGLISH("en");

    companion object {
        /**
         * The language for a locale's code; codes the app has no texts for fall back to English.
         */
        fun fromCode(code: String?): Language =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) } ?: ENGLISH

        fun system(): Language = fromCode(Locale.getDefault().language)
    }
}
