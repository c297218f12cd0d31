/*
 * Groups several BentoSingle cells into one tile with whole spans.
 */
package com.zenletia.zenletia.android.components

data class BentoCombo(val items: List<BentoSingle>, val rowSpan: Int, val colSpan: Int) : BentoItem
