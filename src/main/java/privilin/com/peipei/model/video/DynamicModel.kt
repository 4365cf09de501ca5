/*
 * Holds one record of image strings, tip and time text, comment and support counts, and an id.
 */
package privilin.com.peipei.model.video

import java.util.ArrayList

/**
 * As a data class, equality and copy cover all six properties, and the imgs list stays mutable.
 */
data class DynamicModel(val imgs: ArrayList<String>,
                        val tip: String,
                        val time: String,
                        val comment: Int,
                        val support: Int,
                        val id: Int)
