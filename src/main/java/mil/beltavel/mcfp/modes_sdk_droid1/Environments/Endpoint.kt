package mil.beltavel.mcfp.modes_sdk_droid1.Environments

/**
 * A DoDEA MODES compliant endpoint
 * {'name': String,
 *          'url': String,
 *          'headers': [
 *              // an array list of dictionaries of headers
 *          ],
 *          'verb': String
 * }
 */

data class Endpoint(var name: String?, var url: String?, var headers: List<Header>, var verb: String?)
{
}
