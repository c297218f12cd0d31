/*
 * Defines each Climaicon cloud body's knockout rectangle and anchor height as fractions, so every
 * drawable that shares a body reuses one ClimaiconGeometry.
 */
package com.zenletia.zenletia.android.libs.helpers

import androidx.compose.ui.geometry.Rect

/**
* Cloud body shapes of the Climaicon set.
*
* Each body carries the knockout and anchor geometry shared by all Climaicon
* drawables that use that cloud shape.
*/
internal enum class ClimaiconCloudBody(val geometry: ClimaiconGeometry) {
    /**
     * Here and in FOG, WIND, SKY_WIND and SKY_PRECIPITATION, the anchor sits at the knockout's
     * vertical centre, e.g. (0.29 + 0.73) / 2 = 0.51.
     */
    STANDARD(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.18f, 0.29f, 0.82f, 0.73f),
            anchorYFraction = 0.51f,
        ),
    ),
    /**
     * The anchor at 0.69 lies below the knockout centre of 0.605.
     */
    SKY(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.16f, 0.43f, 0.70f, 0.78f),
            anchorYFraction = 0.69f,
        ),
    ),
    /**
     * This is the only body that overrides the corner radius, using 0.10 instead of half the
     * height (0.25). Its anchor at 0.4 sits above the centre of 0.43.
     */
    PRECIPITATION(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.18f, 0.18f, 0.88f, 0.68f),
            knockoutCornerRadiusFraction = 0.10f,
            anchorYFraction = 0.4f,
        ),
    ),
    SKY_PRECIPITATION(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.16f, 0.35f, 0.70f, 0.65f),
            anchorYFraction = 0.50f,
        ),
    ),
    FOG(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.18f, 0.19f, 0.82f, 0.48f),
            anchorYFraction = 0.335f,
        ),
    ),
    WIND(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.12f, 0.18f, 0.65f, 0.51f),
            anchorYFraction = 0.345f,
        ),
    ),
    SKY_WIND(
        ClimaiconGeometry(
            knockoutBounds = Rect(0.12f, 0.30f, 0.62f, 0.59f),
            anchorYFraction = 0.445f,
        ),
    ),
}
