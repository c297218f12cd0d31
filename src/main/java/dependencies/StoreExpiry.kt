package dependencies

import kotlinx.datetime.LocalDateTime

/**
 * When the current subscription ends, in local time.
 */
data class StoreExpiry(val datetime: LocalDateTime)
