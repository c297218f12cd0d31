package com.zenletia.zenletia.android.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import store.Tier

/**
 * The body of the membership surface: the current tier's label (MembershipSettingsPaneRowContent).
 */
@Composable
fun MembershipSurfaceContent(tier: State<Tier>) {
    MembershipSettingsPaneRowContent(tier)
}
