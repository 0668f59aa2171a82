package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

import android.database.Cursor
import android.util.Log
import com.google.gson.Gson
import java.util.Observable
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnector
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnectorDelegate
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.Card
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.LocationsInfo
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * The favourites screen's data: favourite benefits, guides and articles (read anew on each
 * access), the branch's links, and the saved installation's contact id. Observers get true when
 * the contact id is known.
 */
class FavoritesViewModel : Observable(), WebServiceConnectorDelegate {
    var emailId = ""

    val favoriteBenefits: MutableList<FavoriteItem>
        get() = items(ModesDb.getBenefitsFavorites(), "ID", "Benefit", "BENEFIT")

    val favoriteGuides: MutableList<FavoriteItem>
        get() = items(ModesDb.getGuideFavorites(), "ID", "Guide", "GUIDE")

    val articleFavorites: MutableList<FavoriteItem>
        get() = items(ModesDb.getArticleFavorites(), "id", "title", "ARTICLE")

    /** The branch's home card: its link texts (cardContent) and URLs (url), comma separated. */
    fun getBranchInfo(branch: String): Card =
        HomeViewModel.cards(ModesDb.getBranchCard(branch)).firstOrNull() ?: Card(cardContent = "", url = "")

    /**
     * The saved installation's contact id: kept under the locationEmailId preference, else asked
     * of the locations service; observers are told once it is known.
     */
    val installationEmailId: String
        get() {
            val saved = PreferencesUtil.getValueString("locationEmailId")
            val installation = PreferencesUtil.getValueString("installation")
            if (!saved.isNullOrEmpty()) {
                emailId = saved
                setChanged()
                notifyObservers(true)
            } else if (installation != null) {
                val endpoint = App.applicationContext().sdkEnvironmentViewModel!!.getEndpoint("locations", null)!!
                WebServiceConnector(endpoint, this).run("/getInstallationContactInfo/$installation")
            }
            return emailId
        }

    override fun onSuccess(jsonString: String) {
        val info = Gson().fromJson(jsonString, LocationsInfo::class.java)
        val id = info.items?.firstOrNull()?.CONT_ID ?: return
        emailId = id
        PreferencesUtil.save("locationEmailId", id)
        setChanged()
        notifyObservers(true)
    }

    override fun onError(errorString: String) {
        Log.d("debug", errorString)
    }

    private fun items(cursor: Cursor?, idColumn: String, nameColumn: String, type: String): MutableList<FavoriteItem> {
        val list = ArrayList<FavoriteItem>()
        cursor?.use { c ->
            while (c.moveToNext()) {
                list.add(FavoriteItem(c.getInt(c.getColumnIndex(idColumn)), c.getString(c.getColumnIndex(nameColumn)), type))
            }
        }
        return list
    }
}
