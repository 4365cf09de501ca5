/*
 * Holds one city entry in the shape of the sample below, with its coordinates and pinyin
 * syllables, and fits into BaseIndexPinyinBean by overriding getTarget.
 */
package privilin.com.peipei.model.city

import privilin.com.peipei.ui.filter.bean.BaseIndexPinyinBean

//                "cidx": [
//                    1,
//                    6
//                ],
//                "fullname": "北京, 北京, 中国",
//                "id": "CN101010100",
//                "location": {
//                    "lat": 39.9045,
//                    "lng": 116.4070
//                },
//                "name": "北京",
//                "pinyin": [
//                    "bei",
//                    "jing"
//                ]
data class City(
        val cidx: List<Int>,
        val fullname: String,
        val id: String,
        val location: Location,
        val name: String,
        val pinyin: List<String>
) : BaseIndexPinyinBean() {
        /**
         * Returns the Chinese name (never null here) rather than the pinyin list, e.g. "北京".
         */
        override fun getTarget(): String? {
                return name
        }
}
