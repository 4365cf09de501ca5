/*
 * A single callback that receives an Int position for each item click.
 */
package privilin.com.peipei.utils.interfaceUtil

interface onAdapterItemClicklistener{

    fun onItemClick(position: Int)

}
