package Series.Precip

import Settings.PrecipitationAlert

import com.zenletia.zenletia.android.PlainJvm

import kotlinx.datetime.LocalDateTime

import libs.Extensions.now
import libs.HourMinute

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category

import zenletia.zenletia.Settings.getSettings

@Category(PlainJvm::class)
class PEventParallelStreamJvmTest {
    @Test
    fun quietHoursCrossingMidnightHoldNow() {
        // From half past the next hour round midnight to the next hour: all but that half hour.
        val next = (LocalDateTime.now().hour + 1) % 24
        getSettings().setNotificationPrecipitationAlert(
            PrecipitationAlert(true, PrecipitationAlert.Proximity.ONE_HOUR, true, HourMinute(next, 30) to HourMinute(next, 0))
        )
        assertTrue(PEventParallelStream(liveHourly = PEventStream(emptyList())).inQuietHours())
    }
}
