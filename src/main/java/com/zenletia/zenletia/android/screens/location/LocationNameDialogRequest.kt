/*
 * Pairs a location item with a flag for saving the current location; it is private to this file.
 */
package com.zenletia.zenletia.android.screens.location

import db.LocationDbItem

private data class LocationNameDialogRequest(
    val item: LocationDbItem,
    val savesCurrentLocation: Boolean,
)
