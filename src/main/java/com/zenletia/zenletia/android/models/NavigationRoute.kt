package com.zenletia.zenletia.android.models

/**
 * A destination of the app's navigation host; each tab has one (see Tab.route). The route objects
 * are serializable so they can be used as type-safe navigation destinations.
 */
sealed interface NavigationRoute
