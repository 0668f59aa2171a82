/*
 * Runs a three-page onboarding flow in one layout by toggling which page is visible. The audience
 * pick saves USER_DESCRIPTION. The installation page searches by postal code or device location
 * through UserSettingsViewModel. The branch pick saves branch and opens Home. The activity
 * observes the view model: each notification refilters the model's items by the checked services
 * into listLocations and shows the results fragment. The filter dialog gets the services list and
 * calls setFilter when it closes. Every page has a skip that logs the skip and moves on, in the
 * order 1, 2, 3, Home.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import java.util.Observable
import java.util.Observer
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * Onboarding and editing of the personal settings, in three pages: audience (role),
 * installation (found by postal code or near the device, filtered by service) and branch. Then
 * Home opens.
 */
class UserSettingsActivity : AppCompatActivity(), Observer, SendToFilterSort {
    /**
     * Created with the activity. It notifies this activity through java.util.Observer once
     * onCreate registers it.
     */
    val viewModel = UserSettingsViewModel()
    /** The search the installation results answer: a postal code, or the device's location. */
    var city = ""
    /**
     * Rebuilt by applyFilter as a new ArrayList each time, never changed in place.
     */
    var listLocations = ArrayList<Location>()
    /**
     * Set from outside through setPage2Completed. When true, loadPage3 logs the chosen
     * installation before moving on.
     */
    private var page2Completed = false
    /**
     * Analytics label for the last search, "postal code" or "current location"; empty until a
     * search runs.
     */
    private var searchType = ""
    /**
     * One unchecked entry per branch name at start. The entries the filter dialog checks become
     * the service filter.
     */
    private val services = ArrayList<DataModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)
        viewModel.addObserver(this)
        // Built from the same branches array as the page-3 list, so filter names and branch names
        // match.
        resources.getStringArray(R.array.branches).forEach { services.add(DataModel(it, false)) }

        val audiences = resources.getStringArray(R.array.audiences)
        val audienceList = findViewById<ListView>(R.id.audienceList)
        audienceList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, audiences)
        audienceList.setOnItemClickListener { _, _, position, _ ->
            PreferencesUtil.save("USER_DESCRIPTION", audiences[position])
            FirebaseUitlity.AudienceTypSelected(audiences[position])
            showPage(2)
        }
        findViewById<Button>(R.id.buttonSkipAudience).setOnClickListener {
            FirebaseUitlity.skipSelected("SetAudience", "audience", "skip")
            showPage(2)
        }

        findViewById<Button>(R.id.buttonSearch).setOnClickListener {
            // A blank or all-space entry trims to empty, and the check below then starts no
            // search.
            city = findViewById<EditText>(R.id.postalCode).text.toString().trim()
            if (city.isNotEmpty()) {
                searchType = "postal code"
                // Kept app-wide for the postal-code search; a device-location search clears it.
                App.applicationContext().searchLocation = city
                FirebaseUitlity.searchStarted("SetInstallation")
                // The results come back asynchronously through update().
                viewModel.getInstallationsByPostal(city, SEARCH_RADIUS_MILES)
            }
        }
        findViewById<Button>(R.id.buttonMyLocation).setOnClickListener { searchNearby() }
        findViewById<Button>(R.id.buttonFilter).setOnClickListener {
            val filter = FilterServiceFragment(this)
            filter.arguments = Bundle().apply {
                putString("param", "service")
                putString("selectedTopic", "")
                putSerializable("serialData", services)
            }
            filter.show(supportFragmentManager, "FilterServiceFragment")
        }
        findViewById<Button>(R.id.buttonSkipInstallation).setOnClickListener {
            FirebaseUitlity.skipSelected("SetInstallation", "installation", "skip")
            loadPage3()
        }

        val branches = resources.getStringArray(R.array.branches)
        val branchList = findViewById<ListView>(R.id.branchList)
        branchList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, branches)
        branchList.setOnItemClickListener { _, _, position, _ ->
            PreferencesUtil.save("branch", branches[position])
            FirebaseUitlity.BranchSelected(branches[position])
            openHome()
        }
        findViewById<Button>(R.id.buttonSkipBranch).setOnClickListener {
            FirebaseUitlity.skipSelected("SetBranch", "branch", "skip")
            openHome()
        }
        // The flow always starts on the audience page, whatever page was shown before.
        showPage(1)
    }

    /** Installations within the search radius of the device's last known location. */
    private fun searchNearby() {
        // Without coarse location permission, this asks for it and returns.
        // onRequestPermissionsResult reruns the search once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
            return
        }
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Tries the network provider's last fix first, then GPS. If neither has a fix, it returns
        // quietly and no search runs.
        val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: return
        // Here city holds a display label for the device's position, not a place name.
        city = getString(R.string.current_location)
        searchType = "current location"
        App.applicationContext().searchLocation = ""
        viewModel.getInstallationsWithinRadius(location.latitude, location.longitude, SEARCH_RADIUS_MILES)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull keeps an empty result array, which is what a cancelled request gives, from
        // counting as a grant.
        if (requestCode == LOCATION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) searchNearby()
    }

    /** Search results arrived: show them, filtered by the checked services. */
    override fun update(o: Observable?, arg: Any?) {
        // Only the view model's notifications trigger a refresh.
        if (o is UserSettingsViewModel) {
            applyFilter()
            showResults()
        }
    }

    /** The filter dialog closed: refilter the results shown. */
    override fun setFilter(param: String?, value: String?) {
        applyFilter()
        // Redraws only when the results fragment already exists. Closing the filter before any
        // search therefore opens no empty results pane.
        if (supportFragmentManager.findFragmentByTag(RESULTS) != null) showResults()
    }

    private fun showResults() {
        // Puts a fresh fragment under the RESULTS tag each time; setFilter looks for that tag.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.searchContainer, UserSettingsSearchByPostalCode(), RESULTS)
            .commit()
    }

    private fun applyFilter() {
        // An empty checked list means no filter, so every item passes.
        val checked = services.filter { it.checked }.map { it.name }
        // Otherwise an item passes only when its branch equals a checked name exactly. For
        // example, checked [A, C] keeps items with branch A or C and drops B and null. Null items
        // give an empty list.
        listLocations = ArrayList(viewModel.model.items.orEmpty().filter { checked.isEmpty() || it.branch in checked })
    }

    fun setPage2Completed(completed: Boolean) {
        page2Completed = completed
    }

    /** The branch page, after an installation was picked or skipped. */
    fun loadPage3() {
        if (page2Completed) {
            FirebaseUitlity.InstallationSelected(
                PreferencesUtil.getValueString("installation_name").toString(), city, searchType,
                services.filter { it.checked }.joinToString { it.name.toString() }
            )
        }
        showPage(3)
    }

    /** Back to the installation search. */
    fun loadSearch() {
        showPage(2)
    }

    private fun showPage(page: Int) {
        // Exactly one page is visible for 1 to 3; any other number hides all three.
        findViewById<View>(R.id.page1).visibility = if (page == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.page2).visibility = if (page == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.page3).visibility = if (page == 3) View.VISIBLE else View.GONE
    }

    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes settings from the back stack, so Back from Home does not return here.
        finish()
    }

    companion object {
        /**
         * Passed as the radius to both the postal-code search and the nearby search.
         */
        private const val SEARCH_RADIUS_MILES = 50
        private const val LOCATION_REQUEST = 1
        private const val RESULTS = "results"
    }
}
