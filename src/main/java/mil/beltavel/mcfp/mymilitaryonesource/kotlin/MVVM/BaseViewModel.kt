/*
 * Observable view model that wraps a BaseModel. getValue sets dataLoaded and notifies every
 * registered observer with that flag.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

import java.util.Observable
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnectorDelegate

class BaseViewModel : Observable(), WebServiceConnectorDelegate {

    var model = BaseModel()

    var dataLoaded: Boolean = false

    fun getValue() {
        dataLoaded = true
        // java.util.Observable sends nothing unless setChanged runs before notifyObservers.
        setChanged()
        notifyObservers(dataLoaded)
    }

    override fun onSuccess(jsonString: String) {
        TODO("Not yet implemented")
    }

    override fun onError(errorString: String) {
        TODO("Not yet implemented")
    }
}
