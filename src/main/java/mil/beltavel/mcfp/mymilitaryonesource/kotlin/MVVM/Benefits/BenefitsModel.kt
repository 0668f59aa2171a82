/*
 * Holds one mutable string value, set at first to a fixed greeting.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

class BenefitsModel {
    var value : String = "Hello World"
}
