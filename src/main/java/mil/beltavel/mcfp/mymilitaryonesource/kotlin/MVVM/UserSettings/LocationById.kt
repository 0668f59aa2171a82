/*
 * Models one location or contact record as a flat set of nullable, mutable values covering phones,
 * emails, links, hours, coordinates and a postal address.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

/**
 * Phone details are kept as parallel numbered fields: slot n of phone, phone_ext, phone_comment,
 * phone_type and phone_assoc_icon describe one number, up to six. Likewise url n pairs with its
 * alt text, up to three. No property has a default, so a direct constructor call must pass every
 * argument, null included. As a data class, equals, hashCode, copy and toString cover all of these
 * properties, so records compare by value.
 */
data class LocationById (

    var id:Int?,
    var name:String?,
    var branch:String?,
    var type1:String?,
    var descripton:String?,

    var phone1:String?,
    var phone2:String?,
    var phone3:String?,
    var phone4:String?,
    var phone5:String?,
    var phone6:String?,

    var phone_ext1:String?,
    var phone_ext2:String?,
    var phone_ext3:String?,
    var phone_ext4:String?,
    var phone_ext5:String?,
    var phone_ext6:String?,

    var phone_comment1:String?,
    var phone_comment2:String?,
    var phone_comment3:String?,
    var phone_comment4:String?,
    var phone_comment5:String?,
    var phone_comment6:String?,

    var phone_type1:String?,
    var phone_type2:String?,
    var phone_type3:String?,
    var phone_type4:String?,
    var phone_type5:String?,
    var phone_type6:String?,

    var phone_assoc_icon1:String?,
    var phone_assoc_icon2:String?,
    var phone_assoc_icon3:String?,
    var phone_assoc_icon4:String?,
    var phone_assoc_icon5:String?,
    var phone_assoc_icon6:String?,

    var email_aqddress1:String?,
    var email_aqddress2:String?,
    var email_aqddress3:String?,

    var first_name:String?,
    var hours_of_operation:String?,
    var last_name:String?,
    var position_title:String?,
    var salutation:String?,

    var url1:String?,
    var url2:String?,
    var url3:String?,

    var contact_type:String?,
    var expire_date:String?,

    var url1_alt_text:String?,
    var url2_alt_text:String?,
    var url3_alt_text:String?,

    var longx:Float?,
    var laty:Float?,

    var address_type:String?,
    var address_line1:String?,
    var address_line2:String?,
    var address_line3:String?,
    var address_line4:String?,

    var city:String?,
    var stat_id:String?,
    var province:String?,
    var postal_code:String?,
    var coun_id:String?,

    var shonotcertifiedbanner:String?,

    var jointbase:String?,
    var leadjointbaseid:String?,
    var leadjointbasename:String?,
    var leadjointbaseservice:String?,
    var name_seo: String?
)
