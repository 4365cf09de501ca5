/*
 * Plain RecyclerView view holder that only passes the item view to its superclass.
 */
package privilin.com.peipei.ui.video.test;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {

  public BaseRecViewHolder(View itemView) {
    super(itemView);
  }
}
