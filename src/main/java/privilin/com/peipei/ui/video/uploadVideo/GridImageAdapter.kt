/*
 * The adapter owns data: setList copies the picked media into it, and the item count, view types
 * and binding all read from it. The add cell sits at the position equal to data.size and exists
 * only when getItemCount has counted it. A tap on the add cell goes to the listener given to the
 * constructor. A tap on a thumbnail goes to the optional item listener with the holder's current
 * position.
 */
package privilin.com.peipei.ui.video.uploadVideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.DateUtils
import privilin.com.peipei.R

/**
 * The picked pictures (and videos, with their length) as thumbnails, followed by an "add" cell
 * while fewer than selectMax are picked.
 */
class GridImageAdapter(private val context: Context, private val mOnAddPicClickListener: onAddPicClickListener) :
        RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    interface onAddPicClickListener {
        fun onAddPicClick()
    }

    /**
     * With the default of 9, picking 9 items removes the add cell.
     */
    var selectMax = 9
    val data: MutableList<LocalMedia> = ArrayList()
    private var mItemClickListener: OnItemClickListener? = null

    /**
     * The list is copied but not redrawn, so the caller has to notify the adapter afterwards.
     */
    fun setList(list: List<LocalMedia>) {
        data.clear()
        data.addAll(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * 3 items under a maximum of 9 gives 4 cells, the last one being add. 9 items gives exactly 9
     * cells.
     */
    override fun getItemCount(): Int = if (data.size < selectMax) data.size + 1 else data.size

    /**
     * Only the extra cell after the last item has position equal to data.size.
     */
    override fun getItemViewType(position: Int): Int = if (position == data.size) TYPE_ADD else TYPE_PICTURE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.gv_filter_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.fiv.setImageResource(R.drawable.ic_add_image)
            holder.tvDuration.visibility = View.GONE
            holder.itemView.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            return
        }
        val media = data[position]
        // A crop that wasn't compressed shows cutPath. Any compressed item shows compressPath,
        // even if it was cropped. Otherwise path is used, and realPath only when path is null.
        val path = when {
            media.isCut && !media.isCompressed -> media.cutPath
            media.isCompressed -> media.compressPath
            media.path != null -> media.path
            else -> media.realPath
        }
        GlideEngine.createGlideEngine().loadImage(context, path, holder.fiv)
        // Only videos show their length. Every other cell hides the label, because recycled
        // holders may still have it showing.
        if (PictureMimeType.getMimeType(media.mimeType) == PictureConfig.TYPE_VIDEO) {
            holder.tvDuration.visibility = View.VISIBLE
            holder.tvDuration.text = DateUtils.formatDurationTime(media.duration)
        } else {
            holder.tvDuration.visibility = View.GONE
        }
        // adapterPosition is read at tap time, so it stays right after rows move.
        holder.itemView.setOnClickListener { v -> mItemClickListener?.onItemClick(v, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fiv: ImageView = view.findViewById(R.id.fiv)
        val tvDuration: TextView = view.findViewById(R.id.tv_duration)
    }

    companion object {
        private const val TYPE_ADD = 1
        private const val TYPE_PICTURE = 2
    }
}
