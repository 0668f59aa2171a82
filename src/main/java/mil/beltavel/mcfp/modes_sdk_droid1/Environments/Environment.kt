package mil.beltavel.mcfp.modes_sdk_droid1.Environments

/**
 * A single DoDEA MODES compliant Environment
 * {
 *      'name': String,
 *      'description': String,
 *      'endPoints': [Endpoint]
 * }
 */
data class Environment(var name: String?, var description: String?, var endPoints: List<Endpoint>)
{

}
