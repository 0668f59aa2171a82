/*
 * Serializable holder of a nullable name and a checked flag, both mutable.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import java.io.Serializable

class DataModel(name: String?, checked: Boolean) : Serializable {
    var name: String?
    var checked: Boolean

    init {
        this.name = name
        this.checked = checked
    }
}
