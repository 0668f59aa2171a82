/*
 * Parses environment definition JSON with Gson into an EnvironmentsModel, then looks up endpoints
 * by name. setEnvironment must run before getEndpoint is called with a null environment name,
 * because that path reads the default environment it records.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Environments

import com.google.gson.Gson

class EnvironmentsViewModel(jsonString: String)
{
    var model: EnvironmentsModel? = null
    var defualtEnvironmentName = ""
    var defualtEnvironment: Environment? = null

    init
    {
        // Any exception thrown while parsing is rethrown as an IllegalArgumentException through
        // fatalError.
        try {
            val gson = Gson()
            model = gson.fromJson(jsonString, EnvironmentsModel::class.java)
                }
        catch (e: Exception)
        {
            fatalError("Environment invalid json")
        }
    }

    fun fatalError(error: String)
    {
        throw IllegalArgumentException(error)
    }

    /**
     * Picks the first environment whose name matches exactly. It either returns true or throws; it
     * never returns false.
     */
    fun setEnvironment(env: String) : Boolean
    {
        for(environment in model!!.environments)
        {
            if(environment.name == env)
            {
                defualtEnvironmentName = env
                defualtEnvironment = environment
                return true
            }
        }
        throw IllegalArgumentException("Environment Must be Set")
    }

    /**
     * A given envName searches that environment, and a null one searches the default. The first
     * endpoint with a matching name wins, and null means there was no match.
     */
    fun getEndpoint(name: String, envName: String?) : Endpoint?
    {
        if(envName != null)
        {
            for(environment in model!!.environments)
            {
                if(environment.name == envName)
                {
                    for(endpoint in environment.endPoints)
                    {
                        if(endpoint.name == name)
                        {
                            return endpoint
                        }
                    }
                }
            }
        }
        else
        {
            // Throws instead of returning null when setEnvironment has not run yet.
            if(defualtEnvironmentName.isEmpty())
            {
                fatalError("No Environment Specified")
            }
            else if(defualtEnvironment == null)
            {
                fatalError("No Environment Specified")
            }
            else
            {
                for(endpoint in defualtEnvironment!!.endPoints)
                {
                    if(endpoint.name == name)
                    {
                        return endpoint
                    }
                }
            }
        }
        return null
    }
}
