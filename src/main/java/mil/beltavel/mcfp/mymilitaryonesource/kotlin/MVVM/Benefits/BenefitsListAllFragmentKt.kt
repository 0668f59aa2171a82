@file:JvmName("BenefitsListAllFragmentKt")

package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

/**
 * Top-level private, so visible only within this file.
 */
private val ARG_PARAM1:String = "param1"
private val ARG_PARAM2 : String = "param2"
