/*
 * Orders days by the decoded MAX extremum for one endpoint, from highest to lowest. Days with no
 * value sort last.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast

import Props.Endpoint

import java.util.Comparator

import kotlin.comparisons.compareValues

import libs.Enums.Extrema

class DescendingByMaxDec(
    private val endpoint: Endpoint
) : Comparator<DayCast> {

    /**
     * The arguments are swapped, so a=5, b=3 gives compareValues(3,5)<0 and a first. A null for b
     * only still puts a first.
     */
    override fun compare(a: DayCast, b: DayCast): Int =
        compareValues(
            b[endpoint, Extrema.MAX]?.dec,
            a[endpoint, Extrema.MAX]?.dec
        )
}
