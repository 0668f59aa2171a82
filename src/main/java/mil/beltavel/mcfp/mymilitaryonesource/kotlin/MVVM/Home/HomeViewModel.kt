package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import android.database.Cursor
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * Home's data: the saved branch and the cards from the content database.
 */
class HomeViewModel {
    /** The saved branch without spaces ("Air Force" gives "AirForce"), as card titles are compared. */
    val userData: String
        get() = PreferencesUtil.getValueString("branch")?.replace(" ", "") ?: ""

    /** Every card but the other branches' cards: only my branch's card is shown. */
    fun getCards(): List<Card> = cards(ModesDb.getHomeCards()).filter {
        it.cardType != "branch" || it.cardTitle!!.replace(" ", "").equals(userData, ignoreCase = true)
    }

    companion object {
        fun cards(cursor: Cursor?): List<Card> {
            val cards = ArrayList<Card>()
            cursor?.use { c ->
                while (c.moveToNext()) {
                    cards.add(Card(
                        c.getInt(c.getColumnIndex("id")),
                        c.getInt(c.getColumnIndex("position")),
                        c.getString(c.getColumnIndex("cardType")),
                        c.getString(c.getColumnIndex("cardTitle")),
                        c.getString(c.getColumnIndex("cardContent")),
                        c.getString(c.getColumnIndex("actionText")),
                        c.getString(c.getColumnIndex("actionIcon")),
                        c.getString(c.getColumnIndex("url")),
                        c.getString(c.getColumnIndex("recommended"))
                    ))
                }
            }
            return cards
        }
    }
}
