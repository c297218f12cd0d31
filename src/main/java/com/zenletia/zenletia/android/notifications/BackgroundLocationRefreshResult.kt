/*
 * Outcomes of one background refresh of the default current location; only Available carries a
 * resolved location, and RetryableFailure keeps the exception that stopped the attempt.
 */
package com.zenletia.zenletia.android.notifications

import location.Location

sealed interface BackgroundLocationRefreshResult {
    data class Available(val location: Location) : BackgroundLocationRefreshResult
    data object NotCurrentDefault : BackgroundLocationRefreshResult
    data object PermissionMissing : BackgroundLocationRefreshResult
    data object LocationDisabled : BackgroundLocationRefreshResult
    data object Unavailable : BackgroundLocationRefreshResult
    data class RetryableFailure(val cause: Throwable) : BackgroundLocationRefreshResult
}
