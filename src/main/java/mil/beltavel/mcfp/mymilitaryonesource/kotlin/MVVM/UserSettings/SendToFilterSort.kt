/*
 * Callback for handing a filter name and value, either possibly null, to an implementer.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

interface SendToFilterSort {
    fun setFilter(param: String?, value: String?)
}
