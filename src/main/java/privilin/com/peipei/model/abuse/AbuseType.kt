package privilin.com.peipei.model.abuse

/**
 * Filename: AbuseType
 */
data class AbuseType(val types:List<Type>)
