package privilin.com.peipei.ui.chat.JChat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.model.Conversation;

import privilin.com.peipei.R;

/** The chat screen's title bar (tv_name) and message list (lv_chat). */
public class ChatView extends LinearLayout {
    private TextView title;
    private DropDownListView list;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initModule() {
        title = findViewById(R.id.tv_name);
        list = findViewById(R.id.lv_chat);
    }

    /** Sets the title when one is given. */
    public void setChatTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public DropDownListView getListView() {
        return list;
    }

    public ListView getChatListView() {
        return list;
    }

    public void setChatListAdapter(ChattingListAdapter adapter) {
        list.setAdapter(adapter);
    }

    /** Shows the newest message. */
    public void setToBottom() {
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(list.getCount() - 1);
            }
        });
    }

    /** The conversation shown; the title falls back to its title when none was set. */
    public void setConversation(Conversation conversation) {
        if (TextUtils.isEmpty(title.getText())) {
            title.setText(conversation.getTitle());
        }
    }
}
