package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

/**
 * One minute in milliseconds: 1000 * 60 = 60000.
 */
val MINUTE = 1000 * 60
