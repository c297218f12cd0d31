package com.zenletia.zenletia.android.components.card

/**
 * Namespace of the report card's parts (Header, Summary, Values, Details, Addendum), each an
 * extension in its own file.
 */
object ExpandableCard
