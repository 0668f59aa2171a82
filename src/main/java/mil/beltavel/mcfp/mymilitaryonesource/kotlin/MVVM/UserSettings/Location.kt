package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by their own names, so renaming one changes which JSON key it reads;
 * id takes its key from the annotation instead. Every field is nullable and starts null, so a key
 * missing from the payload comes through as null, and Location() is an empty installation.
 */
data class Location(
    @SerializedName("") var id: Int? = null,
    var name: String? = null,
    var branch: String? = null,
    var type1: String? = null,
    var descripton: String? = null,
    var phone1: String? = null,
    var phone2: String? = null,
    var phone3: String? = null,
    var phone4: String? = null,
    var phone5: String? = null,
    var phone6: String? = null,
    var phone_ext1: String? = null,
    var phone_ext2: String? = null,
    var phone_ext3: String? = null,
    var phone_ext4: String? = null,
    var phone_ext5: String? = null,
    var phone_ext6: String? = null,
    var phone_comment1: String? = null,
    var phone_comment2: String? = null,
    var phone_comment3: String? = null,
    var phone_comment4: String? = null,
    var phone_comment5: String? = null,
    var phone_comment6: String? = null,
    var phone_type1: String? = null,
    var phone_type2: String? = null,
    var phone_type3: String? = null,
    var phone_type4: String? = null,
    var phone_type5: String? = null,
    var phone_type6: String? = null,
    var phone_assoc_icon1: String? = null,
    var phone_assoc_icon2: String? = null,
    var phone_assoc_icon3: String? = null,
    var phone_assoc_icon4: String? = null,
    var phone_assoc_icon5: String? = null,
    var phone_assoc_icon6: String? = null,
    var email_aqddress1: String? = null,
    var email_aqddress2: String? = null,
    var email_aqddress3: String? = null,
    var first_name: String? = null,
    var hours_of_operation: String? = null,
    var last_name: String? = null,
    var position_title: String? = null,
    var salutation: String? = null,
    var url1: String? = null,
    var url2: String? = null,
    var url3: String? = null,
    var contact_type: String? = null,
    var expire_date: String? = null,
    var url1_alt_text: String? = null,
    var url2_alt_text: String? = null,
    var url3_alt_text: String? = null,
    var longx: Float? = null,
    var laty: Float? = null,
    var address_type: String? = null,
    var address_line1: String? = null,
    var address_line2: String? = null,
    var address_line3: String? = null,
    var address_line4: String? = null,
    var city: String? = null,
    var state_id: String? = null,
    var province: String? = null,
    var postal_code: String? = null,
    var coun_id: String? = null,
    var shonotcertifiedbanner: String? = null,
    var jointbase: String? = null,
    var leadjointbaseid: String? = null,
    var leadjointbasename: String? = null,
    var leadjointbaseservice: String? = null,
    var name_seo: String? = null
) {

    override fun toString(): String {
        // With name "Clinic", city "Austin", state_id "TX" and postal_code "78701" this gives
        // "Clinic Austin, TX 78701". A null field prints as the text "null".
        return "$name $city, $state_id $postal_code"
    }
}
