/*
 * Shows a comment list in a RecyclerView driven by a MultiTypeAdapter, where each item's class
 * decides how it is drawn: LoadMoreBean goes to the load-more binder, Data to the parent-comment
 * binder and DataX to the child-comment binder. onCreate builds the adapter, registers those
 * types, attaches the list and a vertical linear layout, and then refreshes.
 */
package privilin.com.peipei.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.MultiTypeAdapter
import privilin.com.peipei.R
import privilin.com.peipei.adapter.ChildCommentAdapter
import privilin.com.peipei.adapter.LoadMoreAdapter
import privilin.com.peipei.adapter.ParentCommentAdapter
import privilin.com.peipei.model.LoadMoreBean
import privilin.com.peipei.model.comment.Data
import privilin.com.peipei.model.comment.DataX

class ListCommentActivity : AppCompatActivity() {

    /**
     * The same list instance is handed to the adapter, so it is what the RecyclerView renders.
     */
    lateinit var items: List<Any>


    internal var multiTypeAdapter: MultiTypeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_comment)
        val loadMoreAdapter = LoadMoreAdapter()
        val parentCommentAdapter = ParentCommentAdapter()
        val childCommentAdapter = ChildCommentAdapter()
        items = ArrayList()
        multiTypeAdapter = MultiTypeAdapter()
        // An item whose class is not registered here has no binder, so every entry in items must
        // be one of these three types.
        multiTypeAdapter!!.register(LoadMoreBean::class.java, loadMoreAdapter)
        multiTypeAdapter!!.register(Data::class.java, parentCommentAdapter)
        multiTypeAdapter!!.register(DataX::class.java, childCommentAdapter)

        multiTypeAdapter!!.items = items
        findViewById<RecyclerView>(R.id.rv_comment).adapter = multiTypeAdapter
        findViewById<RecyclerView>(R.id.rv_comment).layoutManager = LinearLayoutManager(this)

        multiTypeAdapter!!.notifyDataSetChanged()
    }
}
