/*
 * Opens the app's locations.db through SQLiteOpenHelper, creates the single locations table when
 * the file is first made, and hands out DAOs over itself.
 */
package db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's SQLite database of saved locations.
 */
class LocationDatabase(context: Context) :
    SQLiteOpenHelper(context.applicationContext, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Every column but id is NOT NULL, so an insert must supply all seven other values.
        db.execSQL(
            "CREATE TABLE locations (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL, " +
                "latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, " +
                "display_country TEXT NOT NULL, " +
                "country_code TEXT NOT NULL, " +
                "timezone TEXT NOT NULL, " +
                "position INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only schema so far.
    }

    /**
     * Each call returns a new LocationDao over this helper.
     */
    fun locationDao(): LocationDao = LocationDao(this)

    companion object {
        const val NAME = "locations.db"
        private const val VERSION = 1
    }
}
