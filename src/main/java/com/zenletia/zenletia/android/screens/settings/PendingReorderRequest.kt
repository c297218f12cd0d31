package com.zenletia.zenletia.android.screens.settings

/**
 * A group reorder waiting to be applied to the settings: the from and to index.
 */
typealias PendingReorderRequest = Pair<Int, Int>
