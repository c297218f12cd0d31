/*
 * Holds a toast's required title, optional subhead and icon, and a style that defaults to POPUP.
 */
package com.zenletia.zenletia.android.notifications

data class Toast(
    val title: String,
    val subhead: String? = null,
    val icon: String? = null,
    val style: ToastStyle = ToastStyle.POPUP
)
