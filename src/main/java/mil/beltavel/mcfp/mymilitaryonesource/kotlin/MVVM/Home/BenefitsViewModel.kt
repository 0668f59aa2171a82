package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import android.database.Cursor
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.Benefit
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

/**
 * The benefits screens' data, read from the content database each time it is asked for.
 */
class BenefitsViewModel {
    var selectedCategory = ""
    /** Name of the selected benefit. */
    var selectedBenefit = ""

    val allBenefits: MutableList<Benefit>
        get() = benefits(ModesDb.getAllBenefits())

    /** The selected benefit with its stored favourite flag (an empty Benefit when none matches). */
    val benefit: Benefit
        get() = benefits(ModesDb.getBenefitByName(selectedBenefit)).firstOrNull() ?: Benefit()

    fun getCategories(): List<String> {
        val categories = ArrayList<String>()
        ModesDb.getBenefitCategories()?.use { while (it.moveToNext()) categories.add(it.getString(0)) }
        return categories
    }

    fun getBenifitsByCategory(category: String): MutableList<Benefit> = benefits(ModesDb.getBenefitsByCategory(category))

    /** The benefits for an audience (role) and branch; benefits for all branches included. */
    fun getBenefitsbyAudience(audience: String, branch: String): MutableList<Benefit> =
        benefits(ModesDb.getBenefitsByAudience(audience, branch))

    private fun benefits(cursor: Cursor?): MutableList<Benefit> {
        val list = ArrayList<Benefit>()
        cursor?.use { c ->
            while (c.moveToNext()) {
                list.add(Benefit(
                    c.getInt(c.getColumnIndex("ID")),
                    c.getString(c.getColumnIndex("Benefit")),
                    c.getString(c.getColumnIndex("Category")),
                    c.getString(c.getColumnIndex("Audience")),
                    c.getString(c.getColumnIndex("Branch")),
                    c.getString(c.getColumnIndex("ShortDescription")),
                    c.getString(c.getColumnIndex("LongDescription")),
                    c.getString(c.getColumnIndex("ButtonText")),
                    c.getString(c.getColumnIndex("BenefitLink")),
                    c.getInt(c.getColumnIndex("Favorite")) == 1
                ))
            }
        }
        return list
    }
}
