/*
 * One page of installation records plus a nullable next-page reference.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import java.util.ArrayList

data class LocationsById (
    var next: Pages?,
    var items: ArrayList<LocationById>?,
)
