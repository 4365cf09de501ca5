package privilin.com.peipei.model.contact

import privilin.com.peipei.utils.cn.CN

/**
 * A contact sorted by the pinyin of its name.
 */
data class Contact(val name: String, val data: Data?) : CN {
    override fun chinese(): String = name
}
