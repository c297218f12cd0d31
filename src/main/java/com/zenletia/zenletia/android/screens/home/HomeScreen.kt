package com.zenletia.zenletia.android.screens.home

import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import com.zenletia.zenletia.android.screens.daily.DailyScreen
import com.zenletia.zenletia.android.screens.hourly.HourlyScreen
import navigation.Section
import navigation.Tab

/**
 * The HOME tab: one pager page per section, the hourly timeline and the daily list. The pager
 * state is the frame's, so the controls overlay's dots follow it.
 */
@Composable
fun HomeScreen(sectionPagerState: PagerState) {
    HorizontalPager(state = sectionPagerState) { page ->
        when (Tab.HOME.sections[page]) {
            Section.TIMELINE -> HourlyScreen().Body()
            Section.DAILY -> DailyScreen()
        }
    }
}
