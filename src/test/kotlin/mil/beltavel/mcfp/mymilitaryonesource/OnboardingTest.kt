/*
 * Robolectric tests of onboarding and of the settings screen that shows the choices made there.
 * Onboarding picks an audience, finds an installation by postal code, device location or radius,
 * optionally filters the results by service, and then picks a branch. Tests change server.data, a
 * Gson JSON object, to shape what the app receives. original is a deep copy taken when the test
 * instance is made, and restoreServer writes its keys back after each test so edits do not carry
 * over. onboarding() launches the app to the onboarding screen; search() and results() then read
 * the result list from the fragment tagged "results", and some tests call UserSettingsViewModel
 * directly with no screen at all.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import android.Manifest
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.launch
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.server
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.waitUntil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Settings.SettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.DataModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.FilterServiceFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Onboarding and the settings screen. */
class OnboardingTest : HostTest() {
    /**
     * JUnit makes a new instance for each test, so this copy is taken before each test from
     * whatever the shared server holds at that moment.
     */
    private val original = server.data.deepCopy()

    @After
    fun restoreServer() {
        // Each key gets a fresh deep copy so the saved original is never shared with the server;
        // keys a test added that the copy lacks, such as a new property, are not removed.
        original.keySet().forEach { server.data.add(it, original.get(it).deepCopy()) }
    }

    private fun onboarding(): UserSettingsActivity {
        // Sets the server's database version to "1.0.0", the version StartTest expects to be
        // installed on first launch.
        server.data.addProperty("databaseVersion", "1.0.0")
        val splash = launch()
        // Runs the looper 2000 ms ahead so the splash's delayed step has run before next reads
        // what it started.
        idle(2000)
        return next(splash) as UserSettingsActivity
    }

    private fun results(settings: UserSettingsActivity): ListView? {
        idle()
        // Null until the results fragment exists and has a view; the safe calls let waitUntil keep
        // polling rather than throw.
        return settings.supportFragmentManager.findFragmentByTag("results")?.view?.findViewById(R.id.searchList)
    }

    private fun search(settings: UserSettingsActivity, postalCode: String): ListView {
        settings.findViewById<EditText>(R.id.postalCode).setText(postalCode)
        settings.findViewById<Button>(R.id.buttonSearch).performClick()
        // The search answers asynchronously, so the result list is polled for instead of read
        // straight after the click.
        assertTrue(waitUntil { results(settings) != null })
        idle(500) // a person reads the results before picking one
        return results(settings)!!
    }

    /**
     * Builds each row through the adapter's getView rather than reading the list's children, so
     * rows that are not laid out still count; the labels stay as CharSequence so their spans can
     * be checked.
     */
    private fun labels(list: ListView) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.label).text
    }

    @Test
    fun firstLaunchPicksAudienceInstallationAndBranchThenHome() {
        server.data.getAsJsonArray("installations")[0].asJsonObject.addProperty("phone1", "910-555-0100")
        val settings = onboarding()
        // performItemClick with position and id 1 picks the second audience row; the "Spouse"
        // preference checked later comes from this pick.
        settings.findViewById<ListView>(R.id.audienceList).let { it.performItemClick(it, 1, 1) }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.page2).visibility)

        val list = search(settings, "28310")
        val found = labels(list)
        assertEquals(listOf("Fort Liberty Fort Liberty, NC 28310", "Pope Army Airfield Fort Liberty, NC 28308"), found.map { it.toString() })
        val first = found[0] as Spanned
        // single throws unless exactly one bold span exists, so the searched postal code must be
        // bolded once and only in the first label.
        val bold = first.getSpans(0, first.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("28310", first.subSequence(first.getSpanStart(bold), first.getSpanEnd(bold)).toString())

        // getChildAt(0) is null when the list has not been laid out; the adapter's view for row 0
        // is used in its place.
        list.performItemClick(list.getChildAt(0) ?: list.adapter.getView(0, null, list), 0, 0)
        idle()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.page3).visibility)
        settings.findViewById<ListView>(R.id.branchList).let { it.performItemClick(it, 0, 0) }
        assertTrue(next(settings) is HomeActivity)

        assertEquals("Spouse", PreferencesUtil.getValueString("USER_DESCRIPTION"))
        // The installation is stored by id and by name, as separate preferences.
        assertEquals("101", PreferencesUtil.getValueString("installation"))
        assertEquals("Fort Liberty", PreferencesUtil.getValueString("installation_name"))
        assertEquals("Army", PreferencesUtil.getValueString("branch"))
        // The picked installation is refreshed from the locations service.
        assertTrue(waitUntil { ModesDb.getLocationById("101")!!.use { it.moveToFirst(); it.getString(it.getColumnIndex("Phone1")) } == "910-555-0100" })
    }

    @Test
    fun leavingTheResultsAtOnceIsSafe() {
        val settings = onboarding()
        settings.findViewById<Button>(R.id.buttonSkipAudience).performClick()
        settings.findViewById<EditText>(R.id.postalCode).setText("28310")
        settings.findViewById<Button>(R.id.buttonSearch).performClick()
        assertTrue(waitUntil { results(settings) != null })
        // Back is tapped straight after the results appear, without the 500 ms pause search()
        // allows; the results fragment must still be gone afterwards.
        settings.supportFragmentManager.findFragmentByTag("results")!!.requireView().findViewById<Button>(R.id.button_back).performClick()
        idle(500)
        assertNull(settings.supportFragmentManager.findFragmentByTag("results"))
    }

    @Test
    fun failedInstallationRequestLeavesTheNextSearchWorking() {
        val model = UserSettingsViewModel()
        // With the installations removed, the lookup by id fails; waitUntil(5) waits for
        // loadingLocations to clear, and its result is not checked.
        server.data.remove("installations")
        model.getInstallationById("101")
        waitUntil(5) { !model.loadingLocations }
        server.data.add("installations", original.get("installations").deepCopy())
        // The list is put back first, so a postal search that returns both installations shows the
        // failed request left nothing blocking.
        model.getInstallationsByPostal("28310", 50)
        assertTrue(waitUntil { model.model.items?.size == 2 })
    }

    @Test
    fun postalCodeWithNothingNearGivesAnEmptyList() {
        val settings = onboarding()
        settings.findViewById<Button>(R.id.buttonSkipAudience).performClick()
        // A postal code with nothing nearby must still produce a results fragment, just one with
        // zero rows, rather than no fragment.
        assertEquals(0, search(settings, "99501").adapter.count)
    }

    @Test
    fun nearMeSearchesAroundTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 36.95; longitude = -76.31 }
        // Grants coarse location and plants a last known network fix, which the near-me button
        // uses in place of a typed postal code.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here)
        val settings = onboarding()
        settings.findViewById<Button>(R.id.buttonMyLocation).performClick()
        assertTrue(waitUntil { results(settings) != null })
        assertEquals(listOf("Joint Base Langley-Eustis", "Naval Station Norfolk"), settings.listLocations.map { it.name })
    }

    @Test
    fun radiusSearchLeavesOutWhatIsJustOutside() {
        val model = UserSettingsViewModel()
        // The same centre with a limit of 2 and then 3: the first search finds only Fort Liberty,
        // the wider one adds a second installation, so an installation just past the smaller limit
        // is left out.
        model.getInstallationsWithinRadius(35.1390, -79.0064, 2)
        assertTrue(waitUntil { model.dataLoaded })
        assertEquals(listOf("Fort Liberty"), model.model.items!!.map { it.name })
        model.getInstallationsWithinRadius(35.1390, -79.0064, 3)
        // dataLoaded is already true from the first search, so the second search is awaited by its
        // item count.
        assertTrue(waitUntil { model.model.items!!.size == 2 })
    }

    @Test
    fun distanceInKm() {
        // One degree of latitude at a fixed longitude gives about 111.19 km, which is consistent
        // with a great-circle distance on a 6371 km sphere (6371 × π / 180 ≈ 111.19); the same
        // point gives 0.
        assertEquals(111.19, UserSettingsViewModel().distanceInKm(35.0, -79.0, 36.0, -79.0), 0.01)
        assertEquals(0.0, UserSettingsViewModel().distanceInKm(35.0, -79.0, 35.0, -79.0), 0.001)
    }

    @Test
    fun filterDialogCancelRestoresAndClearEmpties() {
        val settings = onboarding()
        settings.findViewById<Button>(R.id.buttonSkipAudience).performClick()
        search(settings, "28310")
        // Each call taps Filter, finds the fragment tagged "FilterServiceFragment" and returns it
        // with its dataModel list, which the later checks read after each button.
        fun open(): Pair<FilterServiceFragment, ArrayList<DataModel>> {
            settings.findViewById<Button>(R.id.buttonFilter).performClick()
            idle()
            val filter = settings.supportFragmentManager.findFragmentByTag("FilterServiceFragment") as FilterServiceFragment
            return filter to filter.dataModel!!
        }
        var (filter, services) = open()
        // Ticking row 2 and applying narrows the results to Pope Army Airfield alone.
        filter.requireView().findViewById<ListView>(R.id.listviewFilter).let { it.performItemClick(it, 2, 2) }
        filter.requireView().findViewById<Button>(R.id.btnApplyFilterWindow).performClick()
        idle()
        assertEquals(listOf("Pope Army Airfield"), settings.listLocations.map { it.name })

        open().let { filter = it.first; services = it.second }
        // Row 0 is ticked and the window closed without applying; the list kept from open() must
        // go back to its state before opening, with only row 2 ticked.
        filter.requireView().findViewById<ListView>(R.id.listviewFilter).let { it.performItemClick(it, 0, 0) }
        assertTrue(services[0].checked)
        filter.requireView().findViewById<Button>(R.id.btnCloseFilterWindow).performClick()
        idle()
        assertEquals(listOf(false, false, true, false, false, false), services.map { it.checked })

        open().let { filter = it.first; services = it.second }
        // Clear unticks every service and brings both installations back.
        filter.requireView().findViewById<Button>(R.id.btnClearFilterWindow).performClick()
        idle()
        assertTrue(services.none { it.checked })
        assertEquals(2, settings.listLocations.size)

        // A longer list: Cancel restores every row.
        val longer = FilterServiceFragment(settings)
        longer.arguments = Bundle().apply {
            putString("param", "service")
            putSerializable("serialData", ArrayList((1..7).map { DataModel("Service $it", false) }))
        }
        longer.show(settings.supportFragmentManager, "longer")
        idle()
        longer.requireView().findViewById<ListView>(R.id.listviewFilter).let { it.performItemClick(it, 6, 6) }
        longer.requireView().findViewById<Button>(R.id.btnCloseFilterWindow).performClick()
        assertTrue(longer.dataModel!!.none { it.checked })
    }

    @Test
    fun settingsShowsTheChoicesAndEditOpensOnboarding() {
        PreferencesUtil.save("branch", "Navy")
        PreferencesUtil.save("installation", "104")
        PreferencesUtil.save("installation_name", "NS Norfolk")
        // Saves the choices straight into preferences so the settings screen can be opened without
        // going through onboarding.
        PreferencesUtil.save("USER_DESCRIPTION", "Service Member")
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("Navy", screen.findViewById<TextView>(R.id.txtBranch).text)
        assertEquals("Service Member", screen.findViewById<TextView>(R.id.txtRole).text)
        // The installation line is looked up asynchronously by the saved id 104 and then shows the
        // database's name instead of the saved "NS Norfolk".
        assertTrue(waitUntil { screen.findViewById<TextView>(R.id.txtInstallation).text == "Naval Station Norfolk" })
        screen.findViewById<TextView>(R.id.txtEditPersonal).performClick()
        assertEquals(UserSettingsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // An installation the database no longer holds keeps its saved name.
        PreferencesUtil.save("installation", "999")
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Waits for the lookup of id 999 to finish, and only then checks that the saved name is
        // still shown.
        assertTrue(waitUntil { again.settingsViewModel!!.dataLoaded })
        assertEquals("NS Norfolk", again.findViewById<TextView>(R.id.txtInstallation).text)
    }
}
