package privilin.com.peipei.model.ReCharge

/**
 * Filename: ReChargeBean
 */
data class ReChargeBean(val data: String,
                        val value: String,
                        var isSelected: Boolean)
