/*
 * Loads installation locations for observers, either by reading rows from the local ModesDb
 * location table or by asking the "locations" web service and matching its reply against that
 * table. getInstallations and getInstallationsWithinRadius read the cursor on a GlobalScope
 * coroutine, rebuild model from scratch, then switch to the main dispatcher to notify; the radius
 * variant keeps only rows closer than a given distance. getInstallationById and
 * getInstallationsByPostal send requests whose replies arrive in onSuccess, which picks how to
 * read the JSON from the loadingLocations and loadingLocationsByPostal flags, checking
 * loadingLocations first. A by-id reply only writes records into ModesDb, while a postal-code
 * reply rebuilds model from matching database rows and notifies. The flags and model are mutable
 * state written by both the coroutines and the web-service callbacks, so the order in which loads
 * and requests are started decides how each reply is interpreted.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import android.util.Log

import com.google.gson.Gson

import java.util.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mil.beltavel.mcfp.modes_sdk_droid1.Environments.EnvironmentsViewModel
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnector
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnectorDelegate
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

/**
 * Observers register through java.util.Observable; each notification carries a Boolean flag rather
 * than the data, so observers read model themselves once notified.
 */
class UserSettingsViewModel : Observable(), WebServiceConnectorDelegate {
    /**
     * Passed to observers by getInstallations, getInstallationsWithinRadius and getValue; it stays
     * false until one of them first sets it.
     */
    var dataLoaded = false
    /**
     * Replaced with a new LocationsModel by every load rather than cleared, so a reference taken
     * before a load keeps the old list.
     */
    var model = LocationsModel(null, null)
    /**
     * Chooses the by-id branch in onSuccess; raised by getInstallationById and getInstallations,
     * lowered after a by-id reply, an error or a finished load.
     */
    var loadingLocations = false
    /**
     * Chooses the postal-code branch in onSuccess when loadingLocations is false; nothing in this
     * class sets it back to false once raised.
     */
    var loadingLocationsByPostal = false
    /**
     * Sent to observers only by the postal-code branch of onSuccess, with the same
     * before-the-update timing as dataLoaded.
     */
    var locationDataLoaded = false
    /**
     * Read once when the view model is built; both web requests fetch their endpoint from it.
     */
    val sdkEnvironmentViewModel: EnvironmentsViewModel? = App.applicationContext().sdkEnvironmentViewModel

    /**
     * Builds a path such as /getInstallationContactsbyDistance/22030/25 from the arguments exactly
     * as given.
     */
    fun getInstallationsByPostal(postalCode: String, distance: Int) {
        // Each call makes a new connector with this view model as delegate; a null
        // sdkEnvironmentViewModel or a null "locations" endpoint throws NullPointerException here,
        // before any request is sent.
        val connector = WebServiceConnector(sdkEnvironmentViewModel!!.getEndpoint("locations", null)!!, this)
        connector.run("/getInstallationContactsbyDistance/$postalCode/$distance")
        // Raised after run returns; while loadingLocations is still true the reply is nevertheless
        // parsed by the by-id branch, which is checked first.
        loadingLocationsByPostal = true
    }

    /**
     * The reply to this request only refreshes stored rows through ModesDb.updateLocation and
     * sends no notification, so the data reaches model only on a later database load.
     */
    fun getInstallationById(id: String) {
        val connector = WebServiceConnector(sdkEnvironmentViewModel!!.getEndpoint("locations", null)!!, this)
        connector.run("/getInstallationInfo/$id")
        loadingLocations = true
    }

    /**
     * Fetches the location data from the DB and updates the data model
     */
    fun getInstallations() {
        // Raised before the coroutine starts and lowered only on the main dispatcher after
        // notifying, so a web reply arriving in between is routed to the by-id branch of
        // onSuccess.
        loadingLocations = true

        // GlobalScope.launch with no context runs on Dispatchers.Default, keeping the cursor reads
        // off the main thread; the job is not tied to any lifecycle and is not cancelled with its
        // caller.
        GlobalScope.launch {
            // model is swapped for an empty one before any row is read and then filled row by row,
            // so code reading model before the notification can see a partial list.
            model = LocationsModel(null, null)
            model.items = ArrayList<Location>()

            val c = ModesDb.getAllLocations()
            // A null cursor throws NullPointerException inside the coroutine and no notification
            // is sent; an empty cursor gives an empty list and still notifies.
            while (c!!.moveToNext()) {
                val loc: Location = Location(null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null)


                // Every column is looked up by name; getColumnIndex returns -1 for an absent name
                // and the cursor getters then throw, so each of these names must exist in the rows
                // ModesDb returns.
                loc.id = c.getInt(c.getColumnIndex("Id")).toInt();
                loc.name = c.getString(c.getColumnIndex("Name"));
                loc.branch = c.getString(c.getColumnIndex("Branch"));
                loc.type1 = c.getString(c.getColumnIndex("Type"));
                loc.descripton = c.getString(c.getColumnIndex("Descripton"));
                loc.phone1 = c.getString(c.getColumnIndex("Phone1"));
                loc.phone2 = c.getString(c.getColumnIndex("Phone2"));
                loc.phone3 = c.getString(c.getColumnIndex("Phone3"));
                loc.phone4 = c.getString(c.getColumnIndex("Phone4"));
                loc.phone5 = c.getString(c.getColumnIndex("Phone5"));
                loc.phone6 = c.getString(c.getColumnIndex("Phone6"));
                loc.phone_ext1 = c.getString(c.getColumnIndex("Phone_ext1"));
                loc.phone_ext2 = c.getString(c.getColumnIndex("Phone_ext2"));
                loc.phone_ext3 = c.getString(c.getColumnIndex("Phone_ext3"));
                loc.phone_ext4 = c.getString(c.getColumnIndex("Phone_ext4"));
                loc.phone_ext5 = c.getString(c.getColumnIndex("Phone_ext5"));
                loc.phone_ext6 = c.getString(c.getColumnIndex("Phone_ext6"));
                loc.phone_comment1 = c.getString(c.getColumnIndex("Phone_comment1"));
                loc.phone_comment2 = c.getString(c.getColumnIndex("Phone_comment2"));
                loc.phone_comment3 = c.getString(c.getColumnIndex("Phone_comment3"));
                loc.phone_comment4 = c.getString(c.getColumnIndex("Phone_comment4"));
                loc.phone_comment5 = c.getString(c.getColumnIndex("Phone_comment5"));
                loc.phone_comment6 = c.getString(c.getColumnIndex("Phone_comment6"));
                loc.phone_type1 = c.getString(c.getColumnIndex("Phone_type1"));
                loc.phone_type2 = c.getString(c.getColumnIndex("Phone_type2"));
                loc.phone_type3 = c.getString(c.getColumnIndex("Phone_type3"));
                loc.phone_type4 = c.getString(c.getColumnIndex("Phone_type4"));
                loc.phone_type5 = c.getString(c.getColumnIndex("Phone_type5"));
                loc.phone_type6 = c.getString(c.getColumnIndex("Phone_type6"));
                loc.phone_assoc_icon1 = c.getString(c.getColumnIndex("Phone_assoc_icon1"));
                loc.phone_assoc_icon2 = c.getString(c.getColumnIndex("Phone_assoc_icon2"));
                loc.phone_assoc_icon3 = c.getString(c.getColumnIndex("Phone_assoc_icon3"));
                loc.phone_assoc_icon4 = c.getString(c.getColumnIndex("Phone_assoc_icon4"));
                loc.phone_assoc_icon5 = c.getString(c.getColumnIndex("Phone_assoc_icon5"));
                loc.phone_assoc_icon6 = c.getString(c.getColumnIndex("Phone_assoc_icon6"));
                loc.email_aqddress1 = c.getString(c.getColumnIndex("Email_aqddress1"));
                loc.email_aqddress2 = c.getString(c.getColumnIndex("Email_aqddress2"));
                loc.email_aqddress3 = c.getString(c.getColumnIndex("Email_aqddress3"));
                loc.first_name = c.getString(c.getColumnIndex("First_name"));
                loc.hours_of_operation = c.getString(c.getColumnIndex("Hours_of_operation"));
                loc.last_name = c.getString(c.getColumnIndex("Last_name"));
                loc.position_title = c.getString(c.getColumnIndex("Position_title"));
                loc.salutation = c.getString(c.getColumnIndex("Salutation"));
                loc.url1 = c.getString(c.getColumnIndex("Url1"));
                loc.url2 = c.getString(c.getColumnIndex("Url2"));
                loc.url3 = c.getString(c.getColumnIndex("Url3"));
                loc.contact_type = c.getString(c.getColumnIndex("Contact_type"));
                loc.expire_date = c.getString(c.getColumnIndex("Expire_date"));
                loc.url1_alt_text = c.getString(c.getColumnIndex("Url1_alt_text"));
                loc.url2_alt_text = c.getString(c.getColumnIndex("Url2_alt_text"));
                loc.url3_alt_text = c.getString(c.getColumnIndex("Url3_alt_text"));
                // Coordinates are read as Float, so they carry about seven significant digits.
                loc.longx = c.getFloat(c.getColumnIndex("Longx"));
                loc.laty = c.getFloat(c.getColumnIndex("Laty"));
                loc.address_type = c.getString(c.getColumnIndex("Address_type"));
                loc.address_line1 = c.getString(c.getColumnIndex("Address_line1"));
                loc.address_line2 = c.getString(c.getColumnIndex("Address_line2"));
                loc.address_line3 = c.getString(c.getColumnIndex("Address_line3"));
                loc.address_line4 = c.getString(c.getColumnIndex("Address_line4"));
                loc.city = c.getString(c.getColumnIndex("City"));
                loc.state_id = c.getString(c.getColumnIndex("State_id"));
                loc.province = c.getString(c.getColumnIndex("Province"));
                loc.postal_code = c.getString(c.getColumnIndex("Postal_code"));
                loc.coun_id = c.getString(c.getColumnIndex("Coun_id"));
                loc.shonotcertifiedbanner = c.getString(c.getColumnIndex("Shonotcertifiedbanner"));
                loc.jointbase = c.getString(c.getColumnIndex("Jointbase"));
                loc.leadjointbaseid = c.getString(c.getColumnIndex("Leadjointbaseid"));
                loc.leadjointbasename = c.getString(c.getColumnIndex("Leadjointbasename"));
                loc.leadjointbaseservice = c.getString(c.getColumnIndex("Leadjointbaseservice"));
                loc.name_seo = c.getString(c.getColumnIndex("Name_seo"));
                model.items!!.add(loc)

            }
            // Closed on the background thread before switching to Main; nothing after this touches
            // the cursor.
            c.close()

            // withContext suspends the coroutine until this block finishes on Main; setChanged
            // must come first because java.util.Observable skips notifyObservers when its changed
            // flag is not set.
            withContext(Dispatchers.Main) {
                setChanged()
                // Observers receive dataLoaded as it was before this load, because it is set only
                // after notifying: false if neither a load nor getValue has set it yet, true
                // afterwards.
                notifyObservers(dataLoaded)
                dataLoaded = true
                loadingLocations = false
            }
        }

    }


    /**
     * Helper function to call the setChanged and notifyObservers methods from Observable
     */
    fun getValue() {
        // Unlike the loaders, the flag is set before notifying, so observers always receive true
        // here, and model is announced as it stands without being reloaded.
        dataLoaded = true
        setChanged()
        notifyObservers(dataLoaded)

    }


    /**
     * Completion handler for the webservice calls made by the getInstallationById and
     * getInstallationsByPostal methods of this view model
     */
    override fun onSuccess(jsonString: String) {
        Log.d("debug", jsonString)
        // Gson maps the JSON onto LocationsById or LocationsByPostalCode by field name; a
        // malformed reply makes fromJson throw JsonSyntaxException and leaves both flags
        // unchanged.
        val g = Gson()
        // loadingLocations wins when both flags are true; when neither is true the reply is only
        // logged.
        if (loadingLocations) {
            val ll = g.fromJson(jsonString, LocationsById::class.java)
            // A reply whose items list is null throws NullPointerException; records are written to
            // the database in reply order and model is left untouched.
            for (l in ll.items!!) {
                ModesDb.updateLocation(l!!)
            }
            // This branch clears its flag only after every record has been written, so an
            // exception above leaves it raised.
            loadingLocations = false;
        } else if (loadingLocationsByPostal) {
            // model is emptied before parsing, so a failed parse or a reply with no matching
            // records leaves an empty list in place.
            model = LocationsModel(null, null)
            model.items = ArrayList<Location>()

            val ll = g.fromJson(jsonString, LocationsByPostalCode::class.java)
            for (l in ll.items!!) {

                var loc: Location = Location(null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null)

                // A record passes only with SETY_ID 1, SETY_NAME equal to the quoted string
                // exactly (leading space and case included) and ADDR_TYPE P in either case; a null
                // SETY_ID or SETY_NAME fails. The reply record itself only supplies INST_ID for
                // the lookup.
                if (l!!.SETY_ID != null && l.SETY_ID == 1 && l.SETY_NAME.equals(" Location") && l.ADDR_TYPE.equals("P", ignoreCase = true)) {
                    // A record whose id has no stored row adds nothing, and every row the cursor
                    // returns for that id is added.
                    val c = ModesDb.getLocationById(l.INST_ID.toString())

                    while (c!!.moveToNext()) {

                        loc = Location(null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null, null)

                        // Same column mapping as getInstallations, applied to the rows of this one
                        // installation.
                        loc.id = c.getInt(c.getColumnIndex("Id")).toInt();
                        loc.name = c.getString(c.getColumnIndex("Name"));
                        loc.branch = c.getString(c.getColumnIndex("Branch"));
                        loc.type1 = c.getString(c.getColumnIndex("Type"));
                        loc.descripton = c.getString(c.getColumnIndex("Descripton"));
                        loc.phone1 = c.getString(c.getColumnIndex("Phone1"));
                        loc.phone2 = c.getString(c.getColumnIndex("Phone2"));
                        loc.phone3 = c.getString(c.getColumnIndex("Phone3"));
                        loc.phone4 = c.getString(c.getColumnIndex("Phone4"));
                        loc.phone5 = c.getString(c.getColumnIndex("Phone5"));
                        loc.phone6 = c.getString(c.getColumnIndex("Phone6"));
                        loc.phone_ext1 = c.getString(c.getColumnIndex("Phone_ext1"));
                        loc.phone_ext2 = c.getString(c.getColumnIndex("Phone_ext2"));
                        loc.phone_ext3 = c.getString(c.getColumnIndex("Phone_ext3"));
                        loc.phone_ext4 = c.getString(c.getColumnIndex("Phone_ext4"));
                        loc.phone_ext5 = c.getString(c.getColumnIndex("Phone_ext5"));
                        loc.phone_ext6 = c.getString(c.getColumnIndex("Phone_ext6"));
                        loc.phone_comment1 = c.getString(c.getColumnIndex("Phone_comment1"));
                        loc.phone_comment2 = c.getString(c.getColumnIndex("Phone_comment2"));
                        loc.phone_comment3 = c.getString(c.getColumnIndex("Phone_comment3"));
                        loc.phone_comment4 = c.getString(c.getColumnIndex("Phone_comment4"));
                        loc.phone_comment5 = c.getString(c.getColumnIndex("Phone_comment5"));
                        loc.phone_comment6 = c.getString(c.getColumnIndex("Phone_comment6"));
                        loc.phone_type1 = c.getString(c.getColumnIndex("Phone_type1"));
                        loc.phone_type2 = c.getString(c.getColumnIndex("Phone_type2"));
                        loc.phone_type3 = c.getString(c.getColumnIndex("Phone_type3"));
                        loc.phone_type4 = c.getString(c.getColumnIndex("Phone_type4"));
                        loc.phone_type5 = c.getString(c.getColumnIndex("Phone_type5"));
                        loc.phone_type6 = c.getString(c.getColumnIndex("Phone_type6"));
                        loc.phone_assoc_icon1 = c.getString(c.getColumnIndex("Phone_assoc_icon1"));
                        loc.phone_assoc_icon2 = c.getString(c.getColumnIndex("Phone_assoc_icon2"));
                        loc.phone_assoc_icon3 = c.getString(c.getColumnIndex("Phone_assoc_icon3"));
                        loc.phone_assoc_icon4 = c.getString(c.getColumnIndex("Phone_assoc_icon4"));
                        loc.phone_assoc_icon5 = c.getString(c.getColumnIndex("Phone_assoc_icon5"));
                        loc.phone_assoc_icon6 = c.getString(c.getColumnIndex("Phone_assoc_icon6"));
                        loc.email_aqddress1 = c.getString(c.getColumnIndex("Email_aqddress1"));
                        loc.email_aqddress2 = c.getString(c.getColumnIndex("Email_aqddress2"));
                        loc.email_aqddress3 = c.getString(c.getColumnIndex("Email_aqddress3"));
                        loc.first_name = c.getString(c.getColumnIndex("First_name"));
                        loc.hours_of_operation = c.getString(c.getColumnIndex("Hours_of_operation"));
                        loc.last_name = c.getString(c.getColumnIndex("Last_name"));
                        loc.position_title = c.getString(c.getColumnIndex("Position_title"));
                        loc.salutation = c.getString(c.getColumnIndex("Salutation"));
                        loc.url1 = c.getString(c.getColumnIndex("Url1"));
                        loc.url2 = c.getString(c.getColumnIndex("Url2"));
                        loc.url3 = c.getString(c.getColumnIndex("Url3"));
                        loc.contact_type = c.getString(c.getColumnIndex("Contact_type"));
                        loc.expire_date = c.getString(c.getColumnIndex("Expire_date"));
                        loc.url1_alt_text = c.getString(c.getColumnIndex("Url1_alt_text"));
                        loc.url2_alt_text = c.getString(c.getColumnIndex("Url2_alt_text"));
                        loc.url3_alt_text = c.getString(c.getColumnIndex("Url3_alt_text"));
                        loc.longx = c.getFloat(c.getColumnIndex("Longx"));
                        loc.laty = c.getFloat(c.getColumnIndex("Laty"));
                        loc.address_type = c.getString(c.getColumnIndex("Address_type"));
                        loc.address_line1 = c.getString(c.getColumnIndex("Address_line1"));
                        loc.address_line2 = c.getString(c.getColumnIndex("Address_line2"));
                        loc.address_line3 = c.getString(c.getColumnIndex("Address_line3"));
                        loc.address_line4 = c.getString(c.getColumnIndex("Address_line4"));
                        loc.city = c.getString(c.getColumnIndex("City"));
                        loc.state_id = c.getString(c.getColumnIndex("State_id"));
                        loc.province = c.getString(c.getColumnIndex("Province"));
                        loc.postal_code = c.getString(c.getColumnIndex("Postal_code"));
                        loc.coun_id = c.getString(c.getColumnIndex("Coun_id"));
                        loc.shonotcertifiedbanner = c.getString(c.getColumnIndex("Shonotcertifiedbanner"));
                        loc.jointbase = c.getString(c.getColumnIndex("Jointbase"));
                        loc.leadjointbaseid = c.getString(c.getColumnIndex("Leadjointbaseid"));
                        loc.leadjointbasename = c.getString(c.getColumnIndex("Leadjointbasename"));
                        loc.leadjointbaseservice = c.getString(c.getColumnIndex("Leadjointbaseservice"));
                        loc.name_seo = c.getString(c.getColumnIndex("Name_seo"));
                        model.items!!.add(loc)

                    }
                    c.close()

                }
            }
            // Unlike the coroutine loaders, this notifies on whichever thread delivered onSuccess,
            // with no switch to the main dispatcher; observers receive locationDataLoaded as it
            // was before this reply, false the first time and true afterwards.
            setChanged()
            notifyObservers(locationDataLoaded)
            locationDataLoaded = true
            // The flag stays raised, so any later reply arriving while loadingLocations is false
            // is again read as a postal-code reply.
            loadingLocationsByPostal = true;

        }
    }

    override fun onError(errorString: String) {
        // Errors are logged. A failed by-id request ends its loading, so the next postal-code
        // reply is read as one; the model keeps its current values.
        Log.d("debug", errorString)
        loadingLocations = false
    }

    /**
     * Fetches the location data from the DB within the specified radius of the location provided
     * and updates the data model
     */
    fun getInstallationsWithinRadius(myLat: Double, myLong: Double, radiusInMiles: Int) {
        // From here until loadingLocations is raised again, every web reply is parsed as a
        // postal-code reply, which replaces model.
        loadingLocations = false
        loadingLocationsByPostal = true

        // Runs on Dispatchers.Default like getInstallations, with the same partial-list window on
        // model while rows are read.
        GlobalScope.launch {
            model = LocationsModel(null, null)
            model.items = ArrayList<Location>()

            val c = ModesDb.getAllLocations()

            while (c!!.moveToNext()) {
                val loc: Location = Location(null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null)

                loc.id = c.getInt(c.getColumnIndex("Id")).toInt();
                loc.name = c.getString(c.getColumnIndex("Name"));
                loc.branch = c.getString(c.getColumnIndex("Branch"));
                loc.type1 = c.getString(c.getColumnIndex("Type"));
                loc.descripton = c.getString(c.getColumnIndex("Descripton"));
                loc.phone1 = c.getString(c.getColumnIndex("Phone1"));
                loc.phone2 = c.getString(c.getColumnIndex("Phone2"));
                loc.phone3 = c.getString(c.getColumnIndex("Phone3"));
                loc.phone4 = c.getString(c.getColumnIndex("Phone4"));
                loc.phone5 = c.getString(c.getColumnIndex("Phone5"));
                loc.phone6 = c.getString(c.getColumnIndex("Phone6"));
                loc.phone_ext1 = c.getString(c.getColumnIndex("Phone_ext1"));
                loc.phone_ext2 = c.getString(c.getColumnIndex("Phone_ext2"));
                loc.phone_ext3 = c.getString(c.getColumnIndex("Phone_ext3"));
                loc.phone_ext4 = c.getString(c.getColumnIndex("Phone_ext4"));
                loc.phone_ext5 = c.getString(c.getColumnIndex("Phone_ext5"));
                loc.phone_ext6 = c.getString(c.getColumnIndex("Phone_ext6"));
                loc.phone_comment1 = c.getString(c.getColumnIndex("Phone_comment1"));
                loc.phone_comment2 = c.getString(c.getColumnIndex("Phone_comment2"));
                loc.phone_comment3 = c.getString(c.getColumnIndex("Phone_comment3"));
                loc.phone_comment4 = c.getString(c.getColumnIndex("Phone_comment4"));
                loc.phone_comment5 = c.getString(c.getColumnIndex("Phone_comment5"));
                loc.phone_comment6 = c.getString(c.getColumnIndex("Phone_comment6"));
                loc.phone_type1 = c.getString(c.getColumnIndex("Phone_type1"));
                loc.phone_type2 = c.getString(c.getColumnIndex("Phone_type2"));
                loc.phone_type3 = c.getString(c.getColumnIndex("Phone_type3"));
                loc.phone_type4 = c.getString(c.getColumnIndex("Phone_type4"));
                loc.phone_type5 = c.getString(c.getColumnIndex("Phone_type5"));
                loc.phone_type6 = c.getString(c.getColumnIndex("Phone_type6"));
                loc.phone_assoc_icon1 = c.getString(c.getColumnIndex("Phone_assoc_icon1"));
                loc.phone_assoc_icon2 = c.getString(c.getColumnIndex("Phone_assoc_icon2"));
                loc.phone_assoc_icon3 = c.getString(c.getColumnIndex("Phone_assoc_icon3"));
                loc.phone_assoc_icon4 = c.getString(c.getColumnIndex("Phone_assoc_icon4"));
                loc.phone_assoc_icon5 = c.getString(c.getColumnIndex("Phone_assoc_icon5"));
                loc.phone_assoc_icon6 = c.getString(c.getColumnIndex("Phone_assoc_icon6"));
                loc.email_aqddress1 = c.getString(c.getColumnIndex("Email_aqddress1"));
                loc.email_aqddress2 = c.getString(c.getColumnIndex("Email_aqddress2"));
                loc.email_aqddress3 = c.getString(c.getColumnIndex("Email_aqddress3"));
                loc.first_name = c.getString(c.getColumnIndex("First_name"));
                loc.hours_of_operation = c.getString(c.getColumnIndex("Hours_of_operation"));
                loc.last_name = c.getString(c.getColumnIndex("Last_name"));
                loc.position_title = c.getString(c.getColumnIndex("Position_title"));
                loc.salutation = c.getString(c.getColumnIndex("Salutation"));
                loc.url1 = c.getString(c.getColumnIndex("Url1"));
                loc.url2 = c.getString(c.getColumnIndex("Url2"));
                loc.url3 = c.getString(c.getColumnIndex("Url3"));
                loc.contact_type = c.getString(c.getColumnIndex("Contact_type"));
                loc.expire_date = c.getString(c.getColumnIndex("Expire_date"));
                loc.url1_alt_text = c.getString(c.getColumnIndex("Url1_alt_text"));
                loc.url2_alt_text = c.getString(c.getColumnIndex("Url2_alt_text"));
                loc.url3_alt_text = c.getString(c.getColumnIndex("Url3_alt_text"));
                // Kept in locals because they feed both the Location and the distance test below.
                val longx = c.getFloat(c.getColumnIndex("Longx"))
                val laty = c.getFloat(c.getColumnIndex("Laty"))
                loc.longx = longx;
                loc.laty = laty;
                loc.address_type = c.getString(c.getColumnIndex("Address_type"));
                loc.address_line1 = c.getString(c.getColumnIndex("Address_line1"));
                loc.address_line2 = c.getString(c.getColumnIndex("Address_line2"));
                loc.address_line3 = c.getString(c.getColumnIndex("Address_line3"));
                loc.address_line4 = c.getString(c.getColumnIndex("Address_line4"));
                loc.city = c.getString(c.getColumnIndex("City"));
                loc.state_id = c.getString(c.getColumnIndex("State_id"));
                loc.province = c.getString(c.getColumnIndex("Province"));
                loc.postal_code = c.getString(c.getColumnIndex("Postal_code"));
                loc.coun_id = c.getString(c.getColumnIndex("Coun_id"));
                loc.shonotcertifiedbanner = c.getString(c.getColumnIndex("Shonotcertifiedbanner"));
                loc.jointbase = c.getString(c.getColumnIndex("Jointbase"));
                loc.leadjointbaseid = c.getString(c.getColumnIndex("Leadjointbaseid"));
                loc.leadjointbasename = c.getString(c.getColumnIndex("Leadjointbasename"));
                loc.leadjointbaseservice = c.getString(c.getColumnIndex("Leadjointbaseservice"));
                loc.name_seo = c.getString(c.getColumnIndex("Name_seo"));


                // distanceInKm() returns distance in km, convert to miles by dividing by 1.609
                val m = (distanceInKm(myLat, myLong, laty.toDouble(), longx.toDouble()) / 1.609)
                // Strict comparison: with radiusInMiles 10, a point 16.09 km away gives m = 10.0
                // and is left out, and a radius of 0 or less keeps nothing. Since the divisor is
                // 1.609 while distanceInKm multiplies by 1.609344, m is the 60 * 1.1515 mile
                // figure scaled by about 1.0002.
                if (m < radiusInMiles) {
                    model.items!!.add(loc)
                }

            }
            c.close()

            withContext(Dispatchers.Main) {
                setChanged()
                // Observers get dataLoaded from before this load, with the same timing as
                // getInstallations.
                notifyObservers(dataLoaded)
                dataLoaded = true
                // Both flags are set again on Main after notifying, to the same values set at the
                // start of the call.
                loadingLocationsByPostal = true;
                loadingLocations = false;
            }
        }

    }

    /**
     * Spherical law of cosines: the sum is the cosine of the central angle between the points,
     * whose arccos in degrees times 60 gives nautical miles, 1.1515 scales to statute miles and
     * 1.609344 to kilometres. Example: two points on the equator one degree of longitude apart
     * give cos 1°, an angle of 1°, 60 × 1.1515 = 69.09 miles, about 111.19 km. Inputs are in
     * degrees; identical points give 0.
     */
    fun distanceInKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Only the cosine of theta is used, so the order of the two longitudes does not matter.
        val theta = lon1 - lon2
        var dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta))
        // Rounding can push the cosine of a zero angle just above 1, where acos gives NaN.
        dist = Math.acos(Math.min(dist, 1.0))
        dist = rad2deg(dist)
        dist *= 60 * 1.1515
        dist *= 1.609344
        return dist
    }

    /**
     * Converts degrees to the radians Math.sin and Math.cos expect; 180.0 becomes π.
     */
    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    /**
     * Turns the acos result back into degrees so it can be scaled at 60 nautical miles per degree.
     */
    private fun rad2deg(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }
}
