package com.zenletia.zenletia.db

import android.content.Context
import db.LocationDatabase

/**
 * Opens the saved-locations database of the app.
 */
fun loadDatabase(context: Context): LocationDatabase = LocationDatabase(context)
