/*
 * Checks how the bundled SQLite database is installed, kept or replaced when the app starts. Each
 * test edits the device copy with raw SQL, or edits the stored helper version, and calls
 * app.onCreate to act as the next start. It then reads the data back through ModesDb and
 * BenefitsViewModel. The seed has version 1.0.0, six benefits and four categories. The last test
 * pins down the number-by-number order that VersionComparator uses.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.VersionComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bundled database on the device. */
class DataTest : HostTest() {
    /**
     * Writes go through readableDatabase, which SQLiteOpenHelper returns as the same writable
     * database when it can open one.
     */
    private fun sql(statement: String) = ModesDb.helper!!.readableDatabase.execSQL(statement)

    @Test
    fun freshInstallHasTheSeed() {
        assertEquals("1.0.0", ModesDb.dbVersion)
        assertEquals(6, BenefitsViewModel().allBenefits.size)
        assertEquals(listOf("Education", "Family", "Health", "Housing"), BenefitsViewModel().getCategories())
    }

    @Test
    fun newerBundledDatabaseReplacesTheDevicesAndKeepsFavourites() {
        ModesDb.setBenefitsFavorite(true, "TRICARE Health Coverage")
        ModesDb.setGuideFavorite(true, 2)
        ModesDb.setArticleFavorite(true, "Your Moving Checklist")
        // Marking the device copy older than the bundled 1.0.0 and renaming a row shows whether
        // the copy was replaced; the favourites set above must survive the replacement.
        sql("UPDATE version SET version = '0.9.0'")
        sql("UPDATE benefits SET Benefit = 'Old name' WHERE ID = 1")

        app.onCreate() // the next start of the app

        assertEquals("1.0.0", ModesDb.dbVersion)
        assertEquals("Army Tuition Assistance", BenefitsViewModel().allBenefits.first().benefit)
        assertEquals(1, ModesDb.getBenefitsFavorites()!!.use { it.count })
        assertEquals(1, ModesDb.getGuideFavorites()!!.use { it.count })
        assertEquals(1, ModesDb.getArticleFavorites()!!.use { it.count })
    }

    @Test
    fun newerHelperVersionReplacesTheDevicesDatabase() {
        sql("UPDATE benefits SET Benefit = 'Old name' WHERE ID = 1")
        // Storing helper version 1 under "modes.sqlite3" makes the app's helper version count as
        // newer, and that alone triggers the replacement.
        app.getSharedPreferences(app.packageName + ".database_versions", 0).edit().putInt("modes.sqlite3", 1).commit()
        app.onCreate()
        assertEquals("Army Tuition Assistance", BenefitsViewModel().allBenefits.first().benefit)
    }

    @Test
    fun sameOrNewerDeviceDatabaseIsKept() {
        // 1.0.10 is newer than 1.0.0 when compared part by part as numbers, so the device copy is
        // kept.
        sql("UPDATE version SET version = '1.0.10'")
        app.onCreate()
        assertEquals("1.0.10", ModesDb.dbVersion)
    }

    @Test
    fun invalidDeviceDatabaseIsReinstalledFromAssets() {
        // Dropping a table makes checkForValidDb false, and the next start reinstalls the database
        // from assets.
        sql("DROP TABLE guide_content")
        assertFalse(ModesDb.checkForValidDb())
        app.onCreate()
        assertTrue(ModesDb.checkForValidDb())
        assertEquals("1.0.0", ModesDb.dbVersion)
    }

    @Test
    fun versionOrder() {
        val versions = VersionComparator()
        // Parts are compared as numbers: 9 is less than 10. A missing part counts as zero, so
        // "1.2" equals "1.2.0". In "2.0" against "1.99.99" the first part decides.
        assertTrue(versions.compare("1.9.0", "1.10.0") < 0)
        assertTrue(versions.compare("2.0", "1.99.99") > 0)
        assertEquals(0, versions.compare("1.2", "1.2.0"))
        assertEquals(0, versions.compare("1.0.0", "1.0.0"))
    }
}
