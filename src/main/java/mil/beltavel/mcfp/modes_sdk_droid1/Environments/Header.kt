package mil.beltavel.mcfp.modes_sdk_droid1.Environments

/**
 * One request header of an endpoint: { 'name': String, 'value': String }
 */
data class Header(var name: String?, var value: String?)
