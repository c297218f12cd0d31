/*
 * Holds Compose state for one shared bottom sheet that shows either a paywall or a report. block
 * and gate pick a paywall, mark the sheet composed and open it. If a report was showing, it is
 * cleared one second later on the main dispatcher, so for that second both paywall and report are
 * set. show opens the sheet with a report. dismiss clears only the composed flag, while reset
 * closes the sheet and clears both contents.
 */
package com.zenletia.zenletia.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import reports.Report

import store.Feature
import store.Paywall
import store.Tier

object ModalSheetStateHolder {
    val isComposed: MutableState<Boolean> = mutableStateOf(false)
    var showBottomSheet: MutableState<Boolean> = mutableStateOf(false)
    var report: MutableState<Report?> = mutableStateOf(null)
    var paywall: MutableState<Paywall?> = mutableStateOf(null)

    fun block(feature: Feature? = null, isBasic: Boolean = false) {
        isComposed.value = true
        // A feature takes precedence over isBasic, so block(feature, isBasic = true) still yields
        // a feature paywall; with neither, the default paywall is used.
        paywall.value = when {
            feature != null -> Paywall.Feature(feature)
            isBasic -> Paywall.Basic
            else -> Paywall.Default
        }
        if (!showBottomSheet.value) {
            showBottomSheet.value = true
        }
        if (report.value != null) {
            CoroutineScope(Dispatchers.Main).launch {
                // Clear the shown report after a short delay
                delay(1000)
                report.value = null
            }
        }
    }

    fun gate(tier: Tier? = null) {
        isComposed.value = true
        paywall.value = if (tier != null) Paywall.Tier(tier) else Paywall.Default
        if (!showBottomSheet.value) {
            showBottomSheet.value = true
        }
        if (report.value != null) {
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                report.value = null
            }
        }
    }

    /**
     * showBottomSheet, report and paywall keep their values here until reset is called.
     */
    fun dismiss() {
        isComposed.value = false
    }

    fun reset() {
        showBottomSheet.value = false
        if (report.value != null) {
            report.value = null
        }
        if (paywall.value != null) {
            paywall.value = null
        }
    }

    fun show(report: Report) {
        this.report.value = report
        showBottomSheet.value = true
    }
}
