package privilin.com.peipei.model

/**
 * The matching filter the user saves as JSON under "PREF_FILTER_OPTION". The lists are sent as
 * their toString() form, e.g. "[12, 15]"; gender "1" is male, "0" female.
 */
class UserFilterOption {
    var gameIds: MutableList<String> = mutableListOf()
    var gender: String = "1"
    var locations: MutableList<String> = mutableListOf()
    var minAge: String = "0"
    var maxAge: String = "100"
}
