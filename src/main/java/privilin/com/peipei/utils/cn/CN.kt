/*
 * Marks an item that can report its Chinese text through chinese(), and makes it Serializable.
 */
package privilin.com.peipei.utils.cn

import java.io.Serializable

interface CN : Serializable {
    fun chinese():String
}
