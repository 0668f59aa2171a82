/*
 * Holds the settings screen's list of locations and tells java.util.Observable observers when it
 * has been filled. The model comes from one of two sources: a web service reply parsed from JSON
 * in onSuccess, or the installation id saved in preferences, which getInstallation looks up in the
 * local database on a background coroutine. Both paths replace locationsModel, set the changed
 * flag and then notify with the dataLoaded flag, so observers read the loaded data from this
 * object rather than from the notification argument.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Settings

import android.database.Cursor
import android.util.Log
import com.google.gson.Gson
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mil.beltavel.mcfp.modes_sdk_droid1.Environments.EnvironmentsViewModel
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnectorDelegate
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.Location
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.LocationsModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * Observers must be registered with addObserver before onSuccess or getInstallation finishes,
 * because a notification is not repeated for observers added later.
 */
class SettingsViewModel : Observable(), WebServiceConnectorDelegate {
    /**
     * Read once at construction, and the !! throws if the application has not set its environment
     * view model by the time this class is created.
     */
    val sdkEnvironmentViewModel: EnvironmentsViewModel = App.applicationContext().sdkEnvironmentViewModel!!;
    /**
     * Stays null until onSuccess parses a reply or the getInstallation coroutine starts, and each
     * load replaces the whole object instead of merging into it.
     */
    var locationsModel: LocationsModel?=null;
    /**
     * Passed as the notification argument, and false until a first load has been reported.
     */
    var dataLoaded:Boolean=false ;
    /**
     * Called by the web service connector with the reply body. Gson maps it onto a new
     * LocationsModel, which replaces any model loaded earlier.
     */
    override fun onSuccess(jsonString: String) {
        locationsModel = Gson().fromJson<LocationsModel>(jsonString, LocationsModel::class.java)
        Log.d("debug", jsonString);
        this.dataLoaded=true;
        // Observable.notifyObservers does nothing unless the changed flag is set, so this call
        // must come before the notify. On this path observers receive true.
        this.setChanged();
        notifyObservers(this.dataLoaded)
    }

    /**
     * Failures are only logged. locationsModel and dataLoaded keep their previous values, and no
     * observer is notified.
     */
    override fun onError(errorString: String) {
        Log.d("debug", errorString)
    }
    /**
     * Returns false without side effects when no installation id is saved. A true result means a
     * load has been started, not finished, and the result reaches observers later.
     */
    public fun getInstallation():Boolean{
        val userLocation=PreferencesUtil.getValueString("installation")
        if(userLocation==null)
            return false
        // Load the saved installation from the local database off the main thread
        GlobalScope.launch {
            // The model is replaced with an empty list before the query, so a reader during the
            // loop sees only the rows added so far.
            this@SettingsViewModel.locationsModel = LocationsModel();
            this@SettingsViewModel.locationsModel?.items = java.util.ArrayList();
            // Each row the cursor returns for the saved id becomes one Location. An id that
            // matches no rows leaves items empty, but observers are still notified.
            var cursor: Cursor? = ModesDb.getLocationById(userLocation!!);
            while (cursor!!.moveToNext()) {
                var loc: Location = Location();
                // Each field is read by column name, and getColumnIndex gives -1 for a name that
                // is not in the result set. The names here must therefore match the table's
                // columns exactly, spelling included.
                loc.id = cursor.getInt(cursor.getColumnIndex("Id"))
                loc.name = cursor.getString(cursor.getColumnIndex("Name"))
                loc.branch = cursor.getString(cursor.getColumnIndex("Branch"))
                loc.type1 = cursor.getString(cursor.getColumnIndex("Type"))
                loc.descripton = cursor.getString(cursor.getColumnIndex("Descripton"))
                loc.phone1 = cursor.getString(cursor.getColumnIndex("Phone1"))
                loc.phone2 = cursor.getString(cursor.getColumnIndex("Phone2"))
                loc.phone3 = cursor.getString(cursor.getColumnIndex("Phone3"))
                loc.phone4 = cursor.getString(cursor.getColumnIndex("Phone4"))
                loc.phone5 = cursor.getString(cursor.getColumnIndex("Phone5"))
                loc.phone6 = cursor.getString(cursor.getColumnIndex("Phone6"))
                loc.phone_ext1 = cursor.getString(cursor.getColumnIndex("Phone_ext1"))
                loc.phone_ext2 = cursor.getString(cursor.getColumnIndex("Phone_ext2"))
                loc.phone_ext3 = cursor.getString(cursor.getColumnIndex("Phone_ext3"))
                loc.phone_ext4 = cursor.getString(cursor.getColumnIndex("Phone_ext4"))
                loc.phone_ext5 = cursor.getString(cursor.getColumnIndex("Phone_ext5"))
                loc.phone_ext6 = cursor.getString(cursor.getColumnIndex("Phone_ext6"))
                loc.phone_comment1 = cursor.getString(cursor.getColumnIndex("Phone_comment1"))
                loc.phone_comment2 = cursor.getString(cursor.getColumnIndex("Phone_comment2"))
                loc.phone_comment3 = cursor.getString(cursor.getColumnIndex("Phone_comment3"))
                loc.phone_comment4 = cursor.getString(cursor.getColumnIndex("Phone_comment4"))
                loc.phone_comment5 = cursor.getString(cursor.getColumnIndex("Phone_comment5"))
                loc.phone_comment6 = cursor.getString(cursor.getColumnIndex("Phone_comment6"))
                loc.phone_type1 = cursor.getString(cursor.getColumnIndex("Phone_type1"))
                loc.phone_type2 = cursor.getString(cursor.getColumnIndex("Phone_type2"))
                loc.phone_type3 = cursor.getString(cursor.getColumnIndex("Phone_type3"))
                loc.phone_type4 = cursor.getString(cursor.getColumnIndex("Phone_type4"))
                loc.phone_type5 = cursor.getString(cursor.getColumnIndex("Phone_type5"))
                loc.phone_type6 = cursor.getString(cursor.getColumnIndex("Phone_type6"))
                loc.phone_assoc_icon1 = cursor.getString(cursor.getColumnIndex("Phone_assoc_icon1"))
                loc.phone_assoc_icon2 = cursor.getString(cursor.getColumnIndex("Phone_assoc_icon2"))
                loc.phone_assoc_icon3 = cursor.getString(cursor.getColumnIndex("Phone_assoc_icon3"))
                loc.phone_assoc_icon4 = cursor.getString(cursor.getColumnIndex("Phone_assoc_icon4"))
                loc.phone_assoc_icon5 = cursor.getString(cursor.getColumnIndex("Phone_assoc_icon5"))
                loc.phone_assoc_icon6 = cursor.getString(cursor.getColumnIndex("Phone_assoc_icon6"))
                loc.email_aqddress1 = cursor.getString(cursor.getColumnIndex("Email_aqddress1"))
                loc.email_aqddress2 = cursor.getString(cursor.getColumnIndex("Email_aqddress2"))
                loc.email_aqddress3 = cursor.getString(cursor.getColumnIndex("Email_aqddress3"))
                loc.first_name = cursor.getString(cursor.getColumnIndex("First_name"))
                loc.hours_of_operation = cursor.getString(cursor.getColumnIndex("Hours_of_operation"))
                loc.last_name = cursor.getString(cursor.getColumnIndex("Last_name"))
                loc.position_title = cursor.getString(cursor.getColumnIndex("Position_title"))
                loc.salutation = cursor.getString(cursor.getColumnIndex("Salutation"))
                loc.url1 = cursor.getString(cursor.getColumnIndex("Url1"))
                loc.url2 = cursor.getString(cursor.getColumnIndex("Url2"))
                loc.url3 = cursor.getString(cursor.getColumnIndex("Url3"))
                loc.contact_type = cursor.getString(cursor.getColumnIndex("Contact_type"))
                loc.expire_date = cursor.getString(cursor.getColumnIndex("Expire_date"))
                loc.url1_alt_text = cursor.getString(cursor.getColumnIndex("Url1_alt_text"))
                loc.url2_alt_text = cursor.getString(cursor.getColumnIndex("Url2_alt_text"))
                loc.url3_alt_text = cursor.getString(cursor.getColumnIndex("Url3_alt_text"))
                // Longitude and latitude are the only columns read as floats, and every other
                // column is read as a string.
                loc.longx = cursor.getFloat(cursor.getColumnIndex("Longx"))
                loc.laty = cursor.getFloat(cursor.getColumnIndex("Laty"))
                loc.address_type = cursor.getString(cursor.getColumnIndex("Address_type"))
                loc.address_line1 = cursor.getString(cursor.getColumnIndex("Address_line1"))
                loc.address_line2 = cursor.getString(cursor.getColumnIndex("Address_line2"))
                loc.address_line3 = cursor.getString(cursor.getColumnIndex("Address_line3"))
                loc.address_line4 = cursor.getString(cursor.getColumnIndex("Address_line4"))
                loc.city = cursor.getString(cursor.getColumnIndex("City"))
                loc.state_id = cursor.getString(cursor.getColumnIndex("State_id"))
                loc.province = cursor.getString(cursor.getColumnIndex("Province"))
                loc.postal_code = cursor.getString(cursor.getColumnIndex("Postal_code"))
                loc.coun_id = cursor.getString(cursor.getColumnIndex("Coun_id"))
                loc.shonotcertifiedbanner = cursor.getString(cursor.getColumnIndex("Shonotcertifiedbanner"))
                loc.jointbase = cursor.getString(cursor.getColumnIndex("Jointbase"))
                loc.leadjointbaseid = cursor.getString(cursor.getColumnIndex("Leadjointbaseid"))
                loc.leadjointbasename = cursor.getString(cursor.getColumnIndex("Leadjointbasename"))
                loc.leadjointbaseservice = cursor.getString(cursor.getColumnIndex("Leadjointbaseservice"))
                loc.name_seo = cursor.getString(cursor.getColumnIndex("Name_seo"))
                // Rows are appended in the order the cursor returns them.
                locationsModel?.items!!.add(loc);
            }
            // The cursor is released before the switch to the main thread, since nothing after the
            // loop reads it.
            cursor.close()
            // Observers are notified on the main thread, so they can update views directly.
            withContext(Dispatchers.Main) {
                this@SettingsViewModel.setChanged();
                // The notification carries the value dataLoaded had before the next line sets it.
                // That value is false on a first load and true on later ones.
                this@SettingsViewModel.notifyObservers(this@SettingsViewModel.dataLoaded)
                this@SettingsViewModel.dataLoaded=true;
            }
        }
        return true;
    }

}
