package com.zenletia.zenletia.android.notifications

/**
 * This cap is file-private, so PeriodicPullWorker cannot see it and keeps its own
 * MAX_TRANSIENT_RETRIES.
 */
private const val MAX_LOCATION_RETRIES = 2
