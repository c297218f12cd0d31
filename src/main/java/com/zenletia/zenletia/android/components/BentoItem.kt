package com.zenletia.zenletia.android.components

/**
 * A tile of a BentoBox grid: a single tile or a combo of tiles.
 */
sealed interface BentoItem
