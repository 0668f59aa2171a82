/*
 * Checks first and second launch: the first must install the server's database version, go to
 * onboarding after the splash delay and clear the first-time flag. The second launch must go
 * straight to Home, which depends on that flag having been cleared by the first launch.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.launch
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.server
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class StartTest : HostTest() {
    /**
     * Runs before each test, so launch sees the server version "1.0.0" that the first assertion
     * expects.
     */
    @Before
    fun currentServer() {
        server.data.addProperty("databaseVersion", "1.0.0")
    }

    @Test
    fun firstLaunchInstallsTheDatabaseAndOpensOnboardingThenHome() {
        val splash = launch()
        // Read straight after launch with no idle, so the database must already be installed when
        // launch returns.
        assertEquals("1.0.0", ModesDb.dbVersion)
        assertTrue(ModesDb.checkForValidDb())
        idle(2000)
        assertTrue(next(splash) is UserSettingsActivity)
        assertTrue(!PreferencesUtil.isFirstTimeLaunched)

        // A second launch in the same test depends on the first having cleared
        // isFirstTimeLaunched.
        val again = launch()
        idle(2000)
        assertTrue(next(again) is HomeActivity)
    }
}
