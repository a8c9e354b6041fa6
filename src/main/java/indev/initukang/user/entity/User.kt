/*
 * Mutable user profile record; every field has a default, so User() needs no arguments, with area
 * starting as "ID" and both change flags false.
 */
package indev.initukang.user.entity

data class User(
    var id : String = "",
    var image : String = "",
    var name : String = "",
    var email : String = "",
    var userimage : String = "",
    var area : String = "ID",
    var phone : String = "",
    var changedEmail : Boolean = false,
    var changedPhone : Boolean = false,
    var device_id : String = "",
    var token : String = ""
)
