package com.zenletia.zenletia

/**
 * The platform the app runs on.
 */
interface Platform {
    val name: String
}
