package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by their own names, so renaming one changes which JSON key it reads;
 * Id takes its key from the annotation instead. Every field is nullable, so a key missing from the
 * payload comes through as null.
 */
data class Location(
    @SerializedName("") var Id: Int?,
    var Name: String?,
    var Branch: String?,
    var Type1: String?,
    var Descripton: String?,
    var Phone1: String?,
    var Phone2: String?,
    var Phone3: String?,
    var Phone4: String?,
    var Phone5: String?,
    var Phone6: String?,
    var Phone_ext1: String?,
    var Phone_ext2: String?,
    var Phone_ext3: String?,
    var Phone_ext4: String?,
    var Phone_ext5: String?,
    var Phone_ext6: String?,
    var Phone_comment1: String?,
    var Phone_comment2: String?,
    var Phone_comment3: String?,
    var Phone_comment4: String?,
    var Phone_comment5: String?,
    var Phone_comment6: String?,
    var Phone_type1: String?,
    var Phone_type2: String?,
    var Phone_type3: String?,
    var Phone_type4: String?,
    var Phone_type5: String?,
    var Phone_type6: String?,
    var Phone_assoc_icon1: String?,
    var Phone_assoc_icon2: String?,
    var Phone_assoc_icon3: String?,
    var Phone_assoc_icon4: String?,
    var Phone_assoc_icon5: String?,
    var Phone_assoc_icon6: String?,
    var Email_aqddress1: String?,
    var Email_aqddress2: String?,
    var Email_aqddress3: String?,
    var First_name: String?,
    var Hours_of_operation: String?,
    var Last_name: String?,
    var Position_title: String?,
    var Salutation: String?,
    var Url1: String?,
    var Url2: String?,
    var Url3: String?,
    var Contact_type: String?,
    var Expire_date: String?,
    var Url1_alt_text: String?,
    var Url2_alt_text: String?,
    var Url3_alt_text: String?,
    var Longx: Float?,
    var Laty: Float?,
    var Address_type: String?,
    var Address_line1: String?,
    var Address_line2: String?,
    var Address_line3: String?,
    var Address_line4: String?,
    var City: String?,
    var State_id: String?,
    var Province: String?,
    var Postal_code: String?,
    var Coun_id: String?,
    var Shonotcertifiedbanner: String?,
    var Jointbase: String?,
    var Leadjointbaseid: String?,
    var Leadjointbasename: String?,
    var Leadjointbaseservice: String?,
    var Name_seo: String?
) {

    override fun toString(): String {
        // With Name "Clinic", City "Austin", State_id "TX" and Postal_code "78701" this gives
        // "Clinic Austin, TX 78701". A null field prints as the text "null".
        val loc = "$Name $City, $State_id $Postal_code"
        return loc
    }
}
