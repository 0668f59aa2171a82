/*
 * Holds a single string value, "Hello World" by default.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

class BaseModel {
    var value = "Hello World"
}
