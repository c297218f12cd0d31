package com.zenletia.zenletia.android

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appNameComesFromTheMergedResources() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("Zenletia", context.getString(R.string.app_name))
    }
}
