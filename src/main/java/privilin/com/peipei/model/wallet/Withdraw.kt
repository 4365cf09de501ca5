package privilin.com.peipei.model.wallet

//交易记录
data class Withdraw(val amount_float: Int,
                    val created_at: String,
                    val created_at_timestamp: Int,
                    val id: Int,
                    val real_amount_float: Int,
                    val status: String,
                    val user_id: Int)
