package mil.beltavel.mcfp.modes_sdk_droid1.Environments

/**
 * A DoDEA MODES Compliant Environment Definition json file
 * {'environments': [
 *      // array of environments
 *      // [Environment]
 *      ]
 * }
 */

data class EnvironmentsModel(var environments: List<Environment>)
{

}
