package privilin.com.peipei.model.abuse

/**
 * Filename: Type
 */
data class Type(val created_at:Any,
                val id:Int,
                val name:String,
                val updated_at:Any)
