/*
 * Builds the two rows of a tier comparison for BentoBox: a Basic tile alone, then Plus and
 * Lightning side by side. Titles come from string resources and the tier titles.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.getAccent
import store.Tier
import varStrings.title
import varStrings.upperFirst

/**
 * The tiles that compare the tiers for a Basic member: what Basic gives, beside what Plus and
 * Lightning add.
 */
@Composable
fun rememberBentoItems(): List<BentoItem> {
    // Every tile shares this container colour, so the tiles differ only by text and icon.
    val surface = MaterialTheme.colorScheme.surfaceContainerHigh
    val accent = MaterialTheme.colorScheme.getAccent()
    // Each combo tile has colSpan 1, so BentoBox gives Plus and Lightning half the row each, while
    // the Basic single fills its row. The accent tints only their icons.
    return listOf(
        BentoSingle(
            rowSpan = 1.0,
            colSpan = 1,
            color = surface,
            title = stringResource(R.string.basic_membership),
            subhead = stringResource(R.string.basic_membership_subhead)
        ),
        BentoCombo(
            items = listOf(
                BentoSingle(rowSpan = 1.0, colSpan = 1, color = surface, accent = accent, title = Tier.PLUS.title.upperFirst(), icon = Icons.Rounded.Star),
                BentoSingle(rowSpan = 1.0, colSpan = 1, color = surface, accent = accent, title = Tier.LIGHTNING.title.upperFirst(), icon = Icons.Rounded.Bolt)
            ),
            rowSpan = 1,
            colSpan = 2
        )
    )
}
