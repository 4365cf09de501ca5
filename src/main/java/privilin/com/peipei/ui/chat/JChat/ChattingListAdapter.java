/*
 * Holds the loaded messages of one IM conversation in msgs and draws them in a ListView with two
 * row types. The start cursor counts how many of the conversation's newest messages are held, and
 * every add or remove moves it, so the next older page is fetched from the right offset. Paging
 * needs a set order: dropDownToRefresh inserts a page and records its size, then the caller calls
 * refreshStartPosition to move the cursor past it. Outgoing messages get a send-complete callback
 * that redraws their row, and a single MediaPlayer plays voice clips.
 */
package privilin.com.peipei.ui.chat.JChat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import privilin.com.peipei.R;
import privilin.com.peipei.ui.profile.OtherUserProfileActivity;

/**
 * The messages of one conversation, oldest first, a page at a time: the newest page on creation,
 * older pages through dropDownToRefresh. Sent rows sit on the right (item_chat_send), received ones
 * on the left (item_chat_receive).
 */
public class ChattingListAdapter extends BaseAdapter {
    public interface ContentLongClickListener {
        void onContentLongClick(int position, View view);
    }

    /**
     * Size of the first page and of each older page.
     */
    private static final int PAGE_SIZE = 18;
    /** A time line shows above a message sent this long after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final Activity context;
    private final Conversation conv;
    private final ContentLongClickListener longClickListener;
    private final List<Message> msgs = new ArrayList<Message>();
    /** How many of the conversation's newest messages the list holds (the paging cursor). */
    private int start;
    private int offset;
    /**
     * True when the last drop-down found at least one older message.
     */
    private boolean hasLastPage;
    private MediaPlayer player;

    public ChattingListAdapter(String userId, Activity context, Conversation conv, ContentLongClickListener longClickListener) {
        this.context = context;
        this.conv = conv;
        this.longClickListener = longClickListener;
        // Loads the newest page; a conversation with fewer than 18 messages gives all of them, and
        // start becomes that count.
        msgs.addAll(conv.getMessagesFromNewest(0, PAGE_SIZE));
        start = msgs.size();
    }

    /** Puts the previous page above the rows shown. */
    public void dropDownToRefresh() {
        // Fetches from the cursor, so with start at 18 this gets the next 18 older messages. start
        // is not moved here, so without refreshStartPosition the next drop-down repeats the same
        // page.
        List<Message> older = conv.getMessagesFromNewest(start, PAGE_SIZE);
        offset = older.size();
        // An empty page means the oldest message is already shown.
        hasLastPage = offset > 0;
        msgs.addAll(0, older);
        notifyDataSetChanged();
    }

    public boolean isHasLastPage() {
        return hasLastPage;
    }

    /** The number of rows the last dropDownToRefresh added. */
    public int getOffset() {
        return offset;
    }

    /** Moves the paging cursor past the page just added. */
    public void refreshStartPosition() {
        // With start at 18 and offset at 18, start becomes 36, the offset of the following page.
        start += offset;
    }

    /** Adds a new outgoing message and sends it. */
    public void setSendMsgs(Message msg) {
        // Added before sending so the row shows the sending label at once.
        addMsgFromReceiptToList(msg);
        JMessageClient.sendMessage(msg);
    }

    /** Adds an outgoing message being sent; its row redraws when the send completes. */
    public void addMsgFromReceiptToList(Message msg) {
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                // On success or failure alike, the redraw shows the new status label.
                notifyDataSetChanged();
            }
        });
        add(msg);
    }

    public void addMsgToList(Message msg) {
        add(msg);
    }

    public void addMsgListToList(List<Message> list) {
        for (Message m : list) {
            add(m);
        }
    }

    private void add(Message msg) {
        // Messages are matched by id; a duplicate is neither added again nor counted, but the list
        // still redraws.
        if (indexOf(msg) < 0) {
            msgs.add(msg);
            // A new message is one more of the newest, so the paging offset grows with it.
            start++;
        }
        notifyDataSetChanged();
    }

    public void removeMessage(Message msg) {
        int i = indexOf(msg);
        if (i >= 0) {
            msgs.remove(i);
            // Keeps the cursor equal to the number of messages held from the newest end.
            start--;
            notifyDataSetChanged();
        }
    }

    /** Shows a retracted message as its notice. */
    public void delMsgRetract(Message msg) {
        int i = indexOf(msg);
        if (i >= 0) {
            // The retracted message replaces its old entry in place and keeps its position.
            msgs.set(i, msg);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by message id; returns -1 when the message is not held.
     */
    private int indexOf(Message msg) {
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i).getId() == msg.getId()) {
                return i;
            }
        }
        return -1;
    }

    public Message getLastMsg() {
        return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
    }

    public Message getMessage(int position) {
        // Out-of-range positions give null, unlike getItem, which throws.
        return position >= 0 && position < msgs.size() ? msgs.get(position) : null;
    }

    @Override
    public int getCount() {
        return msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return msgs.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is sent and 1 is received, matching the layouts chosen in getView, so a recycled
        // row always has the right layout.
        return msgs.get(position).getDirect() == MessageDirect.send ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message msg = msgs.get(position);
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(msg.getDirect() == MessageDirect.send
                    ? R.layout.item_chat_send : R.layout.item_chat_receive, parent, false);
        }
        TextView time = row.findViewById(R.id.tv_time);
        // The first row always shows its time; a later row shows it only when more than five
        // minutes passed since the row above. A gap of five minutes and one second shows the time,
        // and exactly five minutes does not.
        boolean showTime = position == 0 || msg.getCreateTime() - msgs.get(position - 1).getCreateTime() > TIME_GAP;
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        time.setText(formatTime(msg.getCreateTime()));

        TextView text = row.findViewById(R.id.tv_content);
        ImageView image = row.findViewById(R.id.iv_image);
        SimpleDraweeView card = row.findViewById(R.id.sdv_card);
        // Recycled rows keep their old state, so each visibility and click handler is reset before
        // the content type decides.
        text.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        card.setVisibility(View.GONE);
        text.setText(describe(msg));
        View content = text;
        content.setOnClickListener(null);
        if (msg.getContent() instanceof ImageContent) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // The thumbnail is decoded on the calling thread, from the local thumbnail file.
            image.setImageBitmap(thumbnail(((ImageContent) msg.getContent()).getLocalThumbnailPath()));
            content = image;
        } else if (msg.getContent() instanceof VoiceContent) {
            final String path = ((VoiceContent) msg.getContent()).getLocalPath();
            // Voice rows keep the text label and play the local clip on tap.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(path);
                }
            });
        } else if (msg.getContent() instanceof CustomContent) {
            final CustomContent custom = (CustomContent) msg.getContent();
            String picture = cardPicture(custom);
            if (!TextUtils.isEmpty(picture)) {
                card.setVisibility(View.VISIBLE);
                card.setImageURI(picture);
            }
            // Only shared-user cards open a profile, passing the card's userId.
            if ("shareUser".equals(custom.getStringValue("ppMessageType"))) {
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OtherUserProfileActivity.class);
                        intent.putExtra("USERID", custom.getStringValue("userId"));
                        context.startActivity(intent);
                    }
                });
            }
        }
        final View pressed = content;
        // A long press goes to whichever view shows the content, text or image, and is always
        // consumed.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onContentLongClick(position, pressed);
                }
                return true;
            }
        });

        TextView state = row.findViewById(R.id.tv_state);
        // Created and in-flight messages show the sending label, failed ones the failure label,
        // and any other status shows none.
        if (msg.getStatus() == MessageStatus.send_going || msg.getStatus() == MessageStatus.created) {
            state.setVisibility(View.VISIBLE);
            state.setText("发送中");
        } else if (msg.getStatus() == MessageStatus.send_fail) {
            state.setVisibility(View.VISIBLE);
            state.setText("发送失败");
        } else {
            state.setVisibility(View.GONE);
        }
        return row;
    }

    /** What a message says, in one line per part: its text, or a label for other kinds. */
    public static String describe(Message msg) {
        // Also used for conversation previews, which replace its line breaks with spaces.
        if (msg.getContent() instanceof TextContent) {
            return ((TextContent) msg.getContent()).getText();
        } else if (msg.getContent() instanceof ImageContent) {
            return "[图片]";
        } else if (msg.getContent() instanceof VoiceContent) {
            return "[语音] " + ((VoiceContent) msg.getContent()).getDuration() + "″";
        } else if (msg.getContent() instanceof PromptContent) {
            return ((PromptContent) msg.getContent()).getPromptText();
        } else if (msg.getContent() instanceof CustomContent) {
            CustomContent c = (CustomContent) msg.getContent();
            String type = c.getStringValue("ppMessageType");
            if ("gameCard".equals(type) || "matchCard".equals(type)) {
                // Builds three lines: the card label, the game and server joined by a middle dot,
                // then the in-game nickname.
                return ("gameCard".equals(type) ? "[游戏名片]\n" : "[配对卡片]\n") + c.getStringValue("ppGameName")
                        + " · " + c.getStringValue("ppGameServer") + "\n" + c.getStringValue("ppGameNickName");
            } else if ("shareUser".equals(type)) {
                return "[个人名片]\n" + c.getStringValue("ppShareUserName");
            } else if ("gift".equals(type)) {
                return "[礼物] " + c.getStringValue("ppGiftName") + " x" + c.getStringValue("ppGiftCount");
            }
        }
        // Content of any other kind, or a custom type not listed above, gets the generic label.
        return "[消息]";
    }

    /**
     * Game cards and unknown types give null, so no picture shows.
     */
    private static String cardPicture(CustomContent c) {
        String type = c.getStringValue("ppMessageType");
        if ("matchCard".equals(type)) {
            return c.getStringValue("ppAvatarUrl");
        } else if ("shareUser".equals(type)) {
            return c.getStringValue("ppShareUserAvater");
        } else if ("gift".equals(type)) {
            return c.getStringValue("ppGiftImage");
        }
        return null;
    }

    private static android.graphics.Bitmap thumbnail(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        // Doubles the sample size while the halved result would still be 320 px or more. A 2000 px
        // side decodes at sample size 4, giving 500 px, and sides under 640 px decode at full
        // size.
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= 320) {
            o.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, o);
    }

    private static String formatTime(long time) {
        // Today's messages show only the time; older ones show the full date and time.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /** Plays a voice clip, stopping the one playing. */
    private void play(String path) {
        // Only one player exists at a time: a new tap stops and frees the clip that is playing.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A file that cannot be read leaves no player behind.
            player.release();
            player = null;
        }
    }
}
