/*
 * Pairs a CNPinyin value with start and end positions, and prints all three in toString for
 * debugging output.
 */
package privilin.com.peipei.utils.cn

import java.io.Serializable

class CNPinyinIndex<out T:CN>(private val cnPinyin: CNPinyin<T>, val start:Int, val end:Int):Serializable{


    fun getCnPinyin():CNPinyin<T>{
        return cnPinyin
    }

    override fun toString(): String {
        return cnPinyin.toString()+"  start "+start +"  end "+end
    }
}
