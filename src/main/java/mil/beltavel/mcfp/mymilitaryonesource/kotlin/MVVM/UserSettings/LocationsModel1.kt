package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import java.util.ArrayList

data class LocationsModel1 (
    var next: Pages?,
    var items: ArrayList<Location1>?,
)
