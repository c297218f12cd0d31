/*
 * Lists the two ways a location-access banner can be shown: Settings or Card.
 */
package com.zenletia.zenletia.android.screens.location

enum class LocationAccessBannerPresentation {
    Settings,
    Card
}
