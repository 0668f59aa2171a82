/*
 * Declares GuidesModel, an empty class with no members or behavior.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

class GuidesModel
