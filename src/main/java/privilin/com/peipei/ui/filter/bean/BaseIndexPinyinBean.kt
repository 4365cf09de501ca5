package privilin.com.peipei.ui.filter.bean

/**
 * A row of an index list: getTarget() is the text it is indexed by, and baseIndexTag the letter
 * group ("A".."Z", or "#") the index bar files it under. TitleItemDecoration draws a header above
 * the first row of each group.
 */
abstract class BaseIndexPinyinBean {
    var baseIndexTag: String? = null

    abstract fun getTarget(): String?
}
