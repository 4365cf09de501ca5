/*
 * Binds a list of video entries to rows that each hold a player, cover, author avatar, counters
 * and action buttons. Callers replace or extend the entries through setData, addHead and addFoot.
 * onBindViewHolder fills a recycled holder from one entry and re-attaches every click listener, so
 * each listener acts on that entry. A like tap changes a local count and checked flag stored on
 * the entry itself, sends the request through likeVideo, and reverts both if the request fails.
 * The gift, share and comment buttons open dialogs on the shared FragmentManager, and the avatar
 * opens the author's profile screen.
 */
package privilin.com.peipei.ui.video.tiktok;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.common.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import privilin.com.peipei.R;
import privilin.com.peipei.model.PeiPeiResourceApiResponse;
import privilin.com.peipei.model.message.SendGiftBean;
import privilin.com.peipei.model.profile.Profile;
import privilin.com.peipei.model.video.Data;
import privilin.com.peipei.network.Network;
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil;
import privilin.com.peipei.ui.profile.OtherUserProfileActivity;
import privilin.com.peipei.ui.video.SoftKeyHideShow;
import privilin.com.peipei.ui.video.test.MyVideoPlayer;
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog;
import privilin.com.peipei.utils.CustomView.HomeBottomSheethomeShareDialog;
import privilin.com.peipei.utils.CustomView.NewVideoCommentDialog;
import privilin.com.peipei.utils.SharedPreferenceUtils;

public class TikTokRecyclerViewAdapter extends RecyclerView.Adapter<TikTokRecyclerViewAdapter.MyViewHolder> {


    /**
     * Used to inflate rows, look up drawables, show toasts and start the profile screen.
     */
    private Context context;
    public static final String TAG = "AdapterTikTokRecyclerView";
    /**
     * Shared by the gift, share and comment buttons, which show their dialogs on it under the same
     * tag.
     */
    FragmentManager fragmentManager;
    /**
     * Backing store for getItemCount and binding. Its Data objects are also changed in place: the
     * first bind and each like tap write the local count, checked flag and calculated marker onto
     * them. That state survives recycling as long as the same objects stay in the list.
     */
    private List<Data> list = new ArrayList<>();
    private String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DCIM/Camera\"";



    public TikTokRecyclerViewAdapter(Context context, FragmentManager fragmentManager) {
        this.context =context;
        this.fragmentManager = fragmentManager;
    }



    /**
     * Replaces every entry but keeps this list instance, copying the references from items, so
     * later changes to the caller's list are not seen here. A full refresh follows, which rebinds
     * every visible row.
     */
    public void setData(List<Data> items) {
        this.list.clear();
        this.list.addAll(items);
        notifyDataSetChanged();
    }
    /**
     * Only the new row is announced, so RecyclerView shifts the existing rows down by one instead
     * of rebinding them all; an entry at position 3 moves to 4.
     */
    public void addHead(Data item) {
        list.add(0, item);
        notifyItemInserted(0);
    }
    /**
     * Appends after the last entry. Unlike addHead it refreshes the whole set, so visible rows are
     * rebound too; their like state is kept because it lives on the entries.
     */
    public void addFoot(List<Data> items) {
        this.list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so it gets the parent's layout params, but not attached;
        // RecyclerView attaches the view itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tik_tok, parent, false));
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Held in a final local so the click listeners and the like request created below act on
        // this entry even after the holder is rebound to another one.
        final Data data = list.get(position);
        Log.i(TAG, "onBindViewHolder [" + holder.jzvdStd_tiktok.hashCode() + "] position=" + position);
        // Both branches set the placeholder's visibility because holders are recycled. With no
        // play URL, the player is not set up for this entry.
        if (TextUtils.isEmpty(list.get(position).getPlay_url())) {
            holder.tv_shape_empty.setVisibility(View.VISIBLE);
        } else {
            holder.tv_shape_empty.setVisibility(View.GONE);
            holder.jzvdStd_tiktok.setUp(list.get(position).getPlay_url(), "", 0);
        }
        // Glide loads the cover into the player's thumbnail view, using the player's context.
        Glide.with(holder.jzvdStd_tiktok.getContext()).load(list.get(position).getCover_url()).into(holder.jzvdStd_tiktok.thumbImageView);
        holder.sdv_avatar.setImageURI(list.get(position).getAvatar_url());
        // The local like state starts from the server fields on the entry's first bind and is kept
        // on later binds (scrolling back, addFoot), so the page shows what the taps sent.
        if (!data.getCalculated()) {
            data.setCurrentCount(data.getLike_count());
            data.setCurrentCheck(data.getLiked());
            data.setCalculated(true);
        }
        // Shows the local count, not like_count, so a like given earlier still counts after
        // scrolling away and back.
        holder.tv_star.setText(String.valueOf(data.getCurrentCount()));
        // These three counters come straight from the entry's server fields; no tap here changes
        // them.
        holder.tv_gift.setText(String.valueOf(list.get(position).getReputation()));
        holder.tv_message.setText(String.valueOf(list.get(position).getComment_count()));
        holder.tv_share.setText(String.valueOf(list.get(position).getForward_count()));

        // Set in both branches so a recycled holder never keeps the previous entry's star.
        if (data.getCurrentCheck()){
            holder.iv_star.setBackground(context.getResources().getDrawable(R.drawable.tiktok_star_selected ));
        }else {
            holder.iv_star.setBackground(context.getResources().getDrawable(R.drawable.icon_white_star));
        }

        holder.iv_star.setOnClickListener(view -> {
            // The new count is always derived from like_count and liked, not from the current
            // count, so repeated taps swing between two values. With like_count 10 and liked
            // false, a tap shows 11 checked and the next tap 10 unchecked. With liked true and
            // like_count 10, unchecking shows 9 and checking again shows 10.
            if (data.getCurrentCheck()) {
                if (data.getLiked()) {
                    data.setCurrentCount(data.getLike_count()-1);
                } else {
                    data.setCurrentCount(data.getLike_count());
                }
                holder.tv_star.setText(String.valueOf(data.getCurrentCount()));
                data.setCurrentCheck(false);
                holder.iv_star.setBackground(context.getResources().getDrawable(R.drawable.icon_white_star));
            } else {
                holder.iv_star.setBackground(context.getResources().getDrawable(R.drawable.tiktok_star_selected ));
                if (data.getLiked()) {
                    data.setCurrentCount(data.getLike_count());
                } else {
                    data.setCurrentCount(data.getLike_count()+1);
                }
                holder.tv_star.setText(String.valueOf(data.getCurrentCount()));
                data.setCurrentCheck(true);
            }

            // Sent after the view is updated, with the same request for liking and unliking; the
            // view is touched again only if the request fails.
            likeVideo(String.valueOf(data.getId()), holder, data);
        });

        holder.iv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftBottomSheetDialog giftBottomSheetDialog;
                // A new dialog is built on each tap and given the content type and this entry's
                // id.
                giftBottomSheetDialog =  GiftBottomSheetDialog.Companion.newInstance("video",String.valueOf(data.getId()));
                giftBottomSheetDialog.setListenr(new GiftBottomSheetDialog.onSuccess() {
                    @Override
                    public void afterSuccessSend(SendGiftBean bean) {
                        // The banner shows the entry's nickname next to the signed-in user's
                        // avatar, which is read from the stored profile each time a gift succeeds.
                        holder.csl_send_gift.setVisibility(View.VISIBLE);
                        Profile userProfile = SharedPreferenceUtils.Companion.getUser("PREF_USER",context);

                        holder.tv_name.setText(data.getNickname());
                        holder.sdv_avatar_sender.setImageURI(userProfile.getAvatar_url());
                        holder.sdv_gift.setImageURI(bean.getImg());
                        holder.tv_reputation.setText("人气+"+ bean.getReputation());
                        holder.tv_point.setText("扣分+"+ bean.getPoints());
                        holder.tv_count.setText("x" + bean.getCount());

                        // Slides the banner in from 1000 px to the left over one second. The
                        // posted runnable slides it back out starting at 2500 ms, so it rests
                        // fully in view from 1000 to 2500 ms and is gone by 3500 ms. The view
                        // stays VISIBLE, only moved off to the left.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.csl_send_gift, "translationX", -1000, 0);
                        animator.setDuration(1000);
                        animator.start();
                        // A Handler built without a Looper uses the Looper of the thread that
                        // delivered the success callback, and the slide-out runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(holder.csl_send_gift, "translationX", 0, -1000);
                                animator2.setDuration(1000);
                                animator2.start();
                            }
                        },2500);

                    }
                });
                giftBottomSheetDialog.show(fragmentManager, "missile");

            }
        });

        // Opens the author's profile, passing user_id as a string extra named USERID.
        holder.sdv_avatar.setOnClickListener(view -> {
            Intent intent = new Intent(context, OtherUserProfileActivity.class);
            intent.putExtra("USERID", String.valueOf(data.getUser_id()));
            context.startActivity(intent);
        });

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet links to the video by its id and downloads and copies the play URL,
                // as the player's sheet does. The cover and title are passed along for the share card.
                HomeBottomSheethomeShareDialog dialog= HomeBottomSheethomeShareDialog.Companion.newInstance(false, "VIDEO", String.valueOf(data.getId()), data.getPlay_url(), data.getCover_url(), data.getTitle());
                dialog.show(fragmentManager, "missile");
            }
        });

        holder.iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewVideoCommentDialog comment = NewVideoCommentDialog.Companion.newInstance(String.valueOf(data.getId()), "video");
                comment.show(fragmentManager, "missile");
            }
        });

        holder.tv_title.setText(data.getTitle());
        holder.tv_user.setText(data.getNickname());

        // Only the first bullet-screen comment is shown, as @nickname:content; a null or empty
        // list hides the line.
        if (data.getBullet_screen_comments()!=null&&data.getBullet_screen_comments().size()>0){
            holder.tv_at_content.setVisibility(View.VISIBLE);
            holder.tv_at_content.setText("@"+data.getBullet_screen_comments().get(0).getComment_author_profile().getNickname()+":"+data
                    .getBullet_screen_comments().get(0).getContent());
        }else {
            // INVISIBLE rather than GONE keeps the line's space, so the layout around it does not
            // shift between entries with and without a comment.
            holder.tv_at_content.setVisibility(View.INVISIBLE);
        }

        holder.fl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("EEEEE","-itemView-fl_video-dsa--");

                // tapping the video toggles pause / resume
                if (holder.jzvdStd_tiktok.isPlay()){
                    // The play icon appears while paused and hides while playing. The pause and
                    // resume go through static methods on MyVideoPlayer, not through this holder's
                    // player.
                    holder.iv_play.setVisibility(View.VISIBLE);
                    MyVideoPlayer.goOnPlayOnPause();
                }else {
                    holder.iv_play.setVisibility(View.INVISIBLE);
                    MyVideoPlayer.goOnPlayOnResume();
                }
            }
        });

    }

    /**
     * The request runs on the io scheduler and is delivered on the main thread. The response body
     * is not used; the displayed count was already updated locally before the call. When the
     * request fails, the server's message is shown and the tap is undone, on the page too while it
     * still shows this entry.
     */
    private void likeVideo(String contentId, MyViewHolder holder, Data data) {
        Network.getPeipeiAuthApi().postStarVideo(contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PeiPeiResourceApiResponse<Object>>() {
                    @Override
                    public void accept(PeiPeiResourceApiResponse<Object> objectPeiPeiResourceApiResponse) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast(context, HttpExceptionMessageBodyUtil.INSTANCE.getErrorMessage(throwable));
                        // Undoes the tap by flipping the flag and stepping the count by one in the
                        // flag's new direction. After a like that showed 11, the flag returns to
                        // false and the count to 10. After an unlike that showed 10, the flag
                        // returns to true and the count to 11.
                        data.setCurrentCheck(!data.getCurrentCheck());
                        data.setCurrentCount(data.getCurrentCount() + (data.getCurrentCheck() ? 1 : -1));
                        // By now the holder may be detached or show another entry. The star is
                        // redrawn only when the holder has a position and the entry there is this
                        // very Data object, compared by reference.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && list.get(position) == data) {
                            holder.tv_star.setText(String.valueOf(data.getCurrentCount()));
                            holder.iv_star.setBackground(context.getResources().getDrawable(data.getCurrentCheck() ? R.drawable.tiktok_star_selected : R.drawable.icon_white_star));
                        }
                    }
                });
    }

    private void showCommitDialog(MyViewHolder holder) {
        holder.commit.setVisibility(View.VISIBLE);
        holder.tv_shape.setVisibility(View.VISIBLE);
        holder.tv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.commit.setVisibility(View.GONE);
                holder.tv_shape.setVisibility(View.GONE);
            }
        });

        holder.tv_context.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.et_context.setHint("发表评论");
                SoftKeyHideShow.HideShowSoftKey(context);
            }
        });

        holder.tv_shape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyHideShow.HideShowSoftKey(context);

            }
        });

        holder.tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToast(context,"评论成功");
                SoftKeyHideShow.HideShowSoftKey(context);

            }
        });

    }



    @Override
    public int getItemCount() {
        // Counts the entries in the backing list; when it is empty, no rows are shown.
        return list.size();
    }

    /**
     * Looks up each child view once when the row is inflated, so every later bind reuses the
     * references. The casts rely on item_tik_tok holding views of these types under these ids.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        MyVideoPlayer jzvdStd_tiktok;
        SimpleDraweeView sdv_avatar;
        ImageView iv_message,iv_share,iv_star,iv_gift;
        TextView tv_share,tv_message,tv_star,tv_gift;
        ConstraintLayout csl_send_gift,csl_bg;
        SimpleDraweeView sdv_avatar_sender;
        TextView tv_send,tv_name;
        SimpleDraweeView sdv_gift;
        TextView tv_reputation,tv_point,tv_count;

        TextView tv_title;
        RelativeLayout rl_bottom;
        TextView tv_user,tv_at,tv_at_content,tv_shape2,tv_shape,tv_send_comment;
        EditText et_context;
        RelativeLayout rl_title,rl_dialog;
        TextView tv_total;
        RecyclerView recyclerViewCommit;
        TextView tv_context;
        View commit;
        FrameLayout fl_video;
        ImageView iv_play;
        TextView tv_shape_empty;



        public MyViewHolder(View itemView) {
            super(itemView);

            // Must be a MyVideoPlayer, since the bind uses its setUp, thumbImageView and isPlay.
            jzvdStd_tiktok = (MyVideoPlayer) itemView.findViewById(R.id.jzvdStd_tiktok);

            sdv_avatar = (SimpleDraweeView)itemView.findViewById(R.id.sdv_avatar);

            iv_message = (ImageView)itemView.findViewById(R.id.iv_message);

            iv_share = (ImageView)itemView.findViewById(R.id.iv_share);
            iv_star = (ImageView)itemView.findViewById(R.id.iv_star);
            iv_gift = (ImageView)itemView.findViewById(R.id.iv_gift);
            tv_share = (TextView)itemView.findViewById(R.id.tv_share);
            tv_message = (TextView)itemView.findViewById(R.id.tv_message);
            tv_star = (TextView)itemView.findViewById(R.id.tv_star);
            tv_gift = (TextView)itemView.findViewById(R.id.tv_gift);

            csl_send_gift = (ConstraintLayout) itemView.findViewById(R.id.csl_send_gift);
            csl_bg = (ConstraintLayout) itemView.findViewById(R.id.csl_bg);
            sdv_avatar_sender = (SimpleDraweeView)itemView.findViewById(R.id.sdv_avatar_sender);
            tv_send = (TextView) itemView.findViewById(R.id.tv_send);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            sdv_gift = (SimpleDraweeView)itemView.findViewById(R.id.sdv_gift);
            tv_reputation = (TextView)itemView.findViewById(R.id.tv_reputation);
            tv_point = (TextView)itemView.findViewById(R.id.tv_point);
            tv_count = (TextView)itemView.findViewById(R.id.tv_count);



            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            rl_bottom = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
            tv_user = (TextView)itemView.findViewById(R.id.tv_user);
            tv_at = (TextView)itemView.findViewById(R.id.tv_at);
            tv_at_content = (TextView)itemView.findViewById(R.id.tv_at_content);

            tv_shape2 = (TextView) itemView.findViewById(R.id.tv_shape2);
            tv_shape = (TextView) itemView.findViewById(R.id.tv_shape);
            tv_send_comment = (TextView)itemView.findViewById(R.id.tv_send_comment);
            et_context = (EditText)itemView.findViewById(R.id.et_context);
            rl_title = (RelativeLayout) itemView.findViewById(R.id.rl_title);
            rl_dialog = (RelativeLayout) itemView.findViewById(R.id.rl_dialog);
            tv_total  = (TextView) itemView.findViewById(R.id.tv_total);

            recyclerViewCommit = (RecyclerView) itemView.findViewById(R.id.recyclerViewCommit);
            tv_context = (TextView) itemView.findViewById(R.id.tv_context);
            commit = itemView.findViewById(R.id.commit);

            fl_video = (FrameLayout) itemView.findViewById(R.id.fl_video);

            iv_play = (ImageView)itemView.findViewById(R.id.iv_play);

            tv_shape_empty = (TextView)itemView.findViewById(R.id.tv_shape_empty);

        }
    }
}
