/*
 * Checks that CNPinyin wrappers sort by pinyin initial from A to Z, with a name made of digits put
 * last under '#'.
 */
package privilin.com.peipei.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privilin.com.peipei.utils.cn.CN
import privilin.com.peipei.utils.cn.CNPinyin

@RunWith(RobolectricTestRunner::class)
class CNPinyinTest {

    /**
     * Minimal CN whose chinese() returns the given text, so any string can be wrapped and sorted.
     */
    private class Name(val text: String) : CN {
        override fun chinese() = text
    }

    @Test
    fun namesSortByPinyinInitialWithOthersLast() {
        val sorted = listOf("张三", "123", "Bob", "阿强", "李四").map { CNPinyin(Name(it)) }.sorted()

        assertEquals(listOf("阿强", "Bob", "李四", "张三", "123"), sorted.map { it.data.chinese() })
        assertEquals(listOf('A', 'B', 'L', 'Z', '#'), sorted.map { it.firstChar })
    }
}
