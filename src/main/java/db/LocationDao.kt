/*
 * Maps the locations table to LocationDbItem rows and back. all reads every row in display order,
 * and insert places a new location after the highest position. rename and delete target one row by
 * id and report whether it existed.
 */
package db

import android.content.ContentValues
import location.Location

/**
 * Reads and writes saved locations. Every value reaches SQLite as a bound parameter.
 */
class LocationDao(private val database: LocationDatabase) {

    /**
     * All saved locations, in their stored order.
     */
    fun all(): List<LocationDbItem> {
        val items = mutableListOf<LocationDbItem>()
        // Ordered by position, then by id, so rows sharing a position keep a fixed order.
        database.readableDatabase.query(
            "locations", null, null, null, null, null, "position ASC, id ASC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // rather than reading a wrong index.
                items += LocationDbItem(
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                    longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                    displayCountry = cursor.getString(cursor.getColumnIndexOrThrow("display_country")),
                    countryCode = cursor.getString(cursor.getColumnIndexOrThrow("country_code")),
                    timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone")),
                    position = cursor.getInt(cursor.getColumnIndexOrThrow("position")),
                )
            }
        }
        return items
    }

    /**
     * Appends [location] after the saved ones and returns its new id.
     */
    fun insert(location: Location, name: String = location.displayName): Long {
        val db = database.writableDatabase
        // The next position is one past the highest stored. An empty table gives 0, because MAX
        // yields NULL and COALESCE turns it into -1. Positions 0, 1 and 4 give 5.
        val next = db.rawQuery("SELECT COALESCE(MAX(position), -1) + 1 FROM locations", null).use {
            it.moveToFirst()
            it.getInt(0)
        }
        val values = ContentValues().apply {
            // The stored name can differ from location.displayName when the caller passes one.
            put("name", name)
            put("latitude", location.latitude)
            put("longitude", location.longitude)
            put("display_country", location.displayCountry)
            put("country_code", location.countryCode)
            put("timezone", location.timezone)
            put("position", next)
        }
        // insertOrThrow throws SQLException on failure instead of returning -1, so the returned
        // value is a real row id.
        return db.insertOrThrow("locations", null, values)
    }

    /**
     * Returns whether a row with [id] was renamed.
     */
    fun rename(id: Long, name: String): Boolean {
        val values = ContentValues().apply { put("name", name) }
        // update returns the number of rows changed; with the primary key as filter that is 0 or
        // 1.
        return database.writableDatabase.update("locations", values, "id = ?", arrayOf(id.toString())) > 0
    }

    /**
     * Returns whether a row with [id] was removed.
     */
    fun delete(id: Long): Boolean =
        database.writableDatabase.delete("locations", "id = ?", arrayOf(id.toString())) > 0
}
