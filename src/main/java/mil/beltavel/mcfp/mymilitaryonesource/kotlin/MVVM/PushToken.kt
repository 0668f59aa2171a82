/*
 * Request body that App serializes with Gson when it registers the push token.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

data class PushToken(var token: String, var appId: Int, var osId: Int)
