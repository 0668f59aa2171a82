/*
 * Groups a favorite installation's name, email and URL, which may be null, with a phone that may
 * not.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

data class FavoriteInstallation(
    var name: String?,
    var email: String?,
    var url: String?,
    var phone: String
)
