/*
 * Declares urlCheck, which returns false for every url without reading it.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web

fun urlCheck(url:String):Boolean{

    return false
}
