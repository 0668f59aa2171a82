package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.database.Cursor
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

/**
 * The guides screens' data, read from the content database each time it is asked for.
 */
class GuidesViewModel {
    var selectedCategory = ""
    /** Name of the selected guide. */
    var selectedGuide = ""

    val allGuides: MutableList<Guide>
        get() = guides(ModesDb.getAllGuides())

    val guideCategories: List<String>
        get() {
            val categories = ArrayList<String>()
            ModesDb.getGuideCategories()?.use { while (it.moveToNext()) categories.add(it.getString(0)) }
            return categories
        }

    /** The selected guide with its stored favourite flag (an empty Guide when none matches). */
    val guide: Guide
        get() = guides(ModesDb.getGuideByName(selectedGuide)).firstOrNull() ?: Guide()

    fun getGuidesByCategory(category: String): MutableList<Guide> = guides(ModesDb.getGuidesByCategory(category))

    /** The guides for an audience (role) and branch; guides for all branches included. */
    fun getGuidesbyAudienceAll(audience: String, branch: String): MutableList<Guide> =
        guides(ModesDb.getGuidesByAudience(audience, branch))

    private fun guides(cursor: Cursor?): MutableList<Guide> {
        val list = ArrayList<Guide>()
        cursor?.use { c ->
            while (c.moveToNext()) {
                list.add(Guide(
                    c.getInt(c.getColumnIndex("ID")),
                    c.getString(c.getColumnIndex("Guide")),
                    c.getString(c.getColumnIndex("Category")),
                    c.getString(c.getColumnIndex("Audience")),
                    c.getString(c.getColumnIndex("Branch")),
                    c.getString(c.getColumnIndex("GuideImage")),
                    c.getString(c.getColumnIndex("Description")),
                    c.getInt(c.getColumnIndex("Favorite")) == 1
                ))
            }
        }
        return list
    }
}
