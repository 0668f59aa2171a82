/*
 * Holds a favorite's ID, name and type, any of which may be null.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

data class FavoriteItem(
    var ID: Int?,
    var name: String?,
    var type: String?,
)
