package com.zenletia.zenletia.android.widgets

import android.app.WallpaperColors
import android.app.WallpaperManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A wallpaper without colours, for Robolectric's SDK 35, whose own wallpaper shadow needs a class
 * that its android-all lacks. The widgets then take their fallback background.
 */
@Implements(WallpaperManager::class)
class ShadowPlainWallpaperManager {
    @Implementation
    protected fun getWallpaperColors(which: Int): WallpaperColors? = null
}
