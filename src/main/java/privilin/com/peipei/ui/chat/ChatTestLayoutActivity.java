/*
 * A one-to-one chat screen on top of the JMessage SDK. It opens or creates the single conversation
 * keyed "user_" plus the userId intent extra, shows it through ChatView and ChattingListAdapter,
 * and sends text, images, gifts, game cards and profile cards. onCreate runs initView, then
 * initData, then initToolBar, and onStart builds the PanelSwitchHelper for the keyboard and panel
 * area. A shared counter, count, together with the canmessage flag from the server check, decides
 * when the input area is swapped for the forbidden layout. SDK events arrive in the onEvent
 * methods while the activity is registered as a receiver, and UIHandler loads earlier pages after
 * a pull-down.
 */
package privilin.com.peipei.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.aliyun.common.utils.ToastUtil;
import com.effective.android.panel.PanelSwitchHelper;
import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListener;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.interfaces.listener.OnViewClickListener;
import com.effective.android.panel.view.PanelView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import privilin.com.peipei.R;
import privilin.com.peipei.model.PeiPeiResourceApiResponse;
import privilin.com.peipei.model.chat.CanMessage;
import privilin.com.peipei.model.event.MessageEvent;
import privilin.com.peipei.model.game.Data;
import privilin.com.peipei.model.message.SendGiftBean;
import privilin.com.peipei.model.notification.DataX;
import privilin.com.peipei.model.profile.Profile;
import privilin.com.peipei.network.Network;
import privilin.com.peipei.ui.chat.JChat.ChatView;
import privilin.com.peipei.ui.chat.JChat.ChattingListAdapter;
import privilin.com.peipei.ui.chat.JChat.CommonUtils;
import privilin.com.peipei.ui.chat.JChat.DropDownListView;
import privilin.com.peipei.ui.chat.JChat.ImageItem;
import privilin.com.peipei.ui.chat.JChat.PhotoInfo;
import privilin.com.peipei.ui.chat.JChat.PickerContract;
import privilin.com.peipei.ui.chat.JChat.RecordVoiceButton;
import privilin.com.peipei.ui.chat.JChat.SendImageHelper;
import privilin.com.peipei.ui.chat.JChat.TipItem;
import privilin.com.peipei.ui.chat.JChat.TipView;
import privilin.com.peipei.ui.chat.JChat.images.PickerAlbumActivity;
import privilin.com.peipei.ui.login.HttpExceptionMessageBodyUtil;
import privilin.com.peipei.ui.matching.MyGameCardActivity;
import privilin.com.peipei.ui.profile.OtherUserActivity;
import privilin.com.peipei.ui.video.uploadVideo.GlideEngine;
import privilin.com.peipei.utils.CustomView.GiftBottomSheetDialog;
import privilin.com.peipei.utils.KeyBoardUtilKt;
import privilin.com.peipei.utils.SharedPreferenceUtils;
import privilin.com.peipei.utils.toast.ToastCompat;

@SuppressWarnings("ALL")
public class ChatTestLayoutActivity extends AppCompatActivity{

    private static final String DRAFT = "draft";
    private static final String GROUP_NAME = "groupName";
    private static final String MEMBERS_COUNT = "membersCount";
    /**
     * Intent extra keys that initData reads into mTitle, mTargetId and mTargetAppKey. The
     * conversation itself is chosen from the "userId" extra, not from these.
     */
    public static final String CONV_TITLE = "conv_title";
    public static final String TARGET_ID = "targetId";
    public static final String TARGET_APP_KEY = "targetAppKey";
    private static String MsgIDs = "msgIDs";

    public static final int REQUEST_CODE_SELECT = 100;

    private Activity mContext;
    EditText et_message;
    TextView tv_send;
    ImageView iv_func;
    ImageView iv_voice;
    ImageView iv_keyboard;
    RecordVoiceButton tv_send_voice;
    private int mUnreadMsgCnt;
    private ChatView mChatView;
    private Conversation mConv;
    private ChattingListAdapter mChatAdapter;
    private String mTargetId;
    private String mTitle;
    private UserInfo mMyInfo;
    private long mGroupId;
    /**
     * Set back to false by the text watcher whenever the input holds text. Nothing in this class
     * sets it to true.
     */
    private boolean mLongClick = false;
    /**
     * The "what" code that a pull-down on the list posts to mUIHandler after a 1000 ms delay.
     * UIHandler then loads the earlier page.
     */
    private static final int REFRESH_LAST_PAGE = 4131;
    private static final int REFRESH_CHAT_TITLE = 4132;
    private boolean mIsSingle = true;
    private Dialog mDialog;
    /**
     * Passed to the album picker as muti_select_size_limit. The picker is also told
     * muti_select_mode false, so it runs single-select.
     */
    int maxImgCount =9;
    private boolean mShowSoftInput = false;

    /**
     * Cleared after each text message is sent from tv_send.
     */
    private List<UserInfo> forDel = new ArrayList<UserInfo>();

    /**
     * Built once per activity. It holds the activity only through a WeakReference, so a delayed
     * refresh still in the queue does not keep a finished activity alive.
     */
    private final UIHandler mUIHandler = new UIHandler(this);
    private String mTargetAppKey;
    private boolean mAtAll = false;
    private List<UserInfo> mAtList;
    private boolean isChatRoom = false;
    InputMethodManager mImm;
    DropDownListView lvChat;
    Window mWindow;

    PanelSwitchHelper mHelper;

    TextView tvname;
    ImageView iv_more;
    String userId;
    LinearLayout ll_photo,ll_camera;

    LinearLayout ll_game_card;

    LinearLayout ll_self_card;

    ImageView iv_gift;

    Uri imgUri;

    public static final String JPG = ".jpg";
    public static final int FROM_LOCAL = 0x1;
    /**
     * The album picker request code. Its value of 1 is matched by the first case in
     * onActivityResult, which routes the result to onPickedLocal.
     */
    private static final int REQUEST_CODE_LOCAL = 0x1;
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_ALBUM = 101;
    private static final int REQUEST_CORP = 102;

    private static final int GET_RECODE_AUDIO = 1;
    /**
     * The single permission that verifyAudioPermissions asks for at startup. The request uses
     * GET_RECODE_AUDIO as its request code.
     */
    private static String[] PERMISSION_AUDIO = {Manifest.permission.RECORD_AUDIO};

    private ArrayList<ImageItem> selImageList ;
    /**
     * Starts true, so sending is allowed until GetMessageState's response overwrites it. When it
     * is false, the send button only shows a toast and the voice button gets state false.
     */
    boolean canmessage = true;
    ConstraintLayout csl_forbidden,csl_chat_layout;
    /**
     * Counts messages in this chat toward a limit. Every path that increments it hides
     * csl_chat_layout and shows csl_forbidden when it reaches exactly 3. GetMessageState sets it
     * to 10 to lift the limit, because a value already past 3 never matches again under the == 3
     * checks.
     */
    int count =0;

    /**
     * Builds the long-press popup for a chat bubble. The menu depends on the content type and the
     * direction: a plain text message without a "businessCard" string extra offers 复制 (copy) and
     * 删除 (delete), and every other message offers 删除 only. The item index arrives in onItemClick
     * as id.
     */
    private ChattingListAdapter.ContentLongClickListener longClickListener = new ChattingListAdapter.ContentLongClickListener() {
        @Override
        public void onContentLongClick(int position, final View view) {
            Log.e("EEEEEE","---ContentLongClickListener---");
            // Chat rooms get no popup at all, and neither does a position for which the adapter
            // returns no message.
            if (isChatRoom) {
                return;
            }
            final Message msg = mChatAdapter.getMessage(position);
            if (msg == null) {
                return;
            }
            // The cast to TextContent is only reached when the content type is text, because &&
            // stops at the first test.
            if (msg.getContentType() == ContentType.text && ((TextContent)msg.getContent()).getStringExtra("businessCard") == null) {
                if (msg.getDirect() == MessageDirect.receive) {
                    //如果是接收到的消息
                    int location[] = new int[2];
                    // The popup is anchored at the horizontal centre and bottom edge of the
                    // pressed view, in screen coordinates. For example, a view at (100, 400) with
                    // width 200 and height 80 gives an anchor at (200, 480).
                    view.getLocationOnScreen(location);
                    float Y = location[1];
                    float X = location[0];

                    Log.e("EEEEE", "====OldListY=" + Y + "----" + view.getHeight());
                    new TipView.Builder(ChatTestLayoutActivity.this, mChatView, (int) X + view.getWidth() / 2,
                            (int) Y + view.getHeight()).addItem(new TipItem("复制"))
                            .addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String s, int id) {
                                    // Id 0 is the copy item. The text goes to the system clipboard
                                    // as a plain-text clip labelled "Simple text", and a toast
                                    // confirms it.
                                    if (id == 0) {
                                        if (msg.getContentType() == ContentType.text) {
                                            String text = ((TextContent) msg.getContent()).getText();
                                            if (Build.VERSION.SDK_INT > 11) {
                                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("Simple text", text);
                                                clipboard.setPrimaryClip(clip);
                                            } else {
                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                                                if (clipboard.hasText()) {
                                                    clipboard.getText();
                                                }
                                            }

                                            Toast.makeText(ChatTestLayoutActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ChatTestLayoutActivity.this, "只支持复制文字", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (id != 2) {
                                        //删除
                                        mConv.deleteMessage(msg.getId());
                                        // The message is deleted from the stored conversation
                                        // first and then from the adapter, so the visible list and
                                        // the local history agree. With the two-item menu, id 1
                                        // (删除) lands in this branch.
                                        mChatAdapter.removeMessage(msg);
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            }).create();
                } else {
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    float Y = location[1];
                    float X = location[0];

                    Log.e("EEEEE", "====OldListY=" + Y + "----" + view.getHeight());
                    new TipView.Builder(ChatTestLayoutActivity.this, mChatView, (int) X + view.getWidth() / 2,
                            (int) Y + view.getHeight()).addItem(new TipItem("复制"))
                            .addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String s, int id) {
                                    if (id == 0) {
                                        if (msg.getContentType() == ContentType.text) {
                                            String text = ((TextContent) msg.getContent()).getText();
                                            if (Build.VERSION.SDK_INT > 11) {
                                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("Simple text", text);
                                                clipboard.setPrimaryClip(clip);
                                            } else {
                                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                                                if (clipboard.hasText()) {
                                                    clipboard.getText();
                                                }
                                            }
                                            Toast.makeText(ChatTestLayoutActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ChatTestLayoutActivity.this, "只支持复制文字", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (id == 2) {
                                        // On retraction, result code 855001 shows the "sent too
                                        // long ago to retract" toast. Code 0 lets the adapter swap
                                        // the message for its retracted form, and any other code
                                        // is ignored.
                                        mConv.retractMessage(msg, new BasicCallback() {
                                            @Override
                                            public void gotResult(int code, String desc) {
                                                if (855001 == code) {
                                                    Toast.makeText(ChatTestLayoutActivity.this, "发送时间过长，不能撤回", Toast.LENGTH_SHORT).show();
                                                } else if (code == 0) {
                                                    mChatAdapter.delMsgRetract(msg);
                                                }
                                            }
                                        });
                                    } else if (id == 3) {
                                    } else {
                                        //删除
                                        mConv.deleteMessage(msg.getId());
                                        // The final branch for sent text messages. With the
                                        // two-item menu it handles id 1, deleting both the stored
                                        // and the listed message.
                                        mChatAdapter.removeMessage(msg);
                                    }

                                }

                                @Override
                                public void dismiss() {

                                }
                            }).create();
                }
            } else {
                // Non-text and business-card messages only offer 删除 (delete), so its index, id 0,
                // is the only value the menu can deliver.
                if (msg.getDirect() == MessageDirect.receive) {
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    float Y = location[1];
                    float X = location[0];
                    new TipView.Builder(ChatTestLayoutActivity.this, mChatView, (int) X + view.getWidth() / 2,
                            (int) Y + view.getHeight()).addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String s, int id) {
                                    if (id == 0) {
                                        mConv.deleteMessage(msg.getId());
                                        mChatAdapter.removeMessage(msg);
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            }).create();
                } else {
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    float Y = location[1];
                    float X = location[0];
                    new TipView.Builder(ChatTestLayoutActivity.this, mChatView, (int) X + view.getWidth() / 2,
                            (int) Y + view.getHeight()).addItem(new TipItem("删除"))
                            .setOnItemClickListener(new TipView.OnItemClickListener() {
                                @Override
                                public void onItemClick(String s, int id) {
                                    // For a sent non-text message, the only item delivers id 0.
                                    // That value falls through to the last branch and deletes the
                                    // message.
                                    if (id == 1) {
                                        mConv.retractMessage(msg, new BasicCallback() {
                                            @Override
                                            public void gotResult(int code, String desc) {
                                                if (855001 == code) {
                                                    Toast.makeText(ChatTestLayoutActivity.this, "发送时间过长，不能撤回", Toast.LENGTH_SHORT).show();
                                                } else if (code == 0) {
                                                    mChatAdapter.delMsgRetract(msg);
                                                }
                                            }
                                        });
                                    } else if (id == 4) {
                                    } else {
                                        //删除
                                        mConv.deleteMessage(msg.getId());
                                        mChatAdapter.removeMessage(msg);
                                    }
                                }

                                @Override
                                public void dismiss() {

                                }
                            }).create();
                }
            }

        }
    };
    /**
     * Runs the delayed paging step on the main thread. It reaches the activity through a
     * WeakReference and does nothing once the activity has been collected.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<ChatTestLayoutActivity> mActivity;

        public UIHandler(ChatTestLayoutActivity activity) {
            mActivity = new WeakReference<ChatTestLayoutActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ChatTestLayoutActivity activity = mActivity.get();
            if (null != activity) {
                switch (msg.what) {

                    // The adapter prepends the earlier page first. The list's pull-down state is
                    // then closed, so the header is released before the selection moves.
                    case REFRESH_LAST_PAGE:
                        activity.mChatAdapter.dropDownToRefresh();
                        activity.mChatView.getListView().onDropDownComplete();
                        // When an earlier page was added, the selection jumps to the adapter's
                        // offset, so the message that was on top stays in view instead of the list
                        // jumping to the new first row. On Lollipop and later the header height is
                        // kept as the top gap. With no earlier page, the list goes to row 0.
                        if (activity.mChatAdapter.isHasLastPage()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.mChatView.getListView().setSelectionFromTop(activity.mChatAdapter.getOffset(), activity.mChatView.getListView().getHeaderHeight());
                            } else {
                                activity.mChatView.getListView().setSelection(activity.mChatAdapter.getOffset());
                            }
                            // Resets the adapter's start position for the next pull-down. This
                            // only runs after a page was actually added.
                            activity.mChatAdapter.refreshStartPosition();
                        } else {
                            activity.mChatView.getListView().setSelection(0);
                        }
                        // Passes the offset to the list so that its next drop-down gesture works
                        // from the current page boundary.
                        activity.mChatView.getListView().setOffset(activity.mChatAdapter.getOffset());
                        break;
                }
            }
        }
    }



    /**
     * Asks the server whether the current user may message userId, and sets up the limit on the
     * main thread. A limited account gets the forbidden layout at once. Otherwise canmessage
     * decides between counting the stored messages and lifting the limit. Network errors only show
     * the parsed error message as a toast.
     */
    private void GetMessageState(){
        Network.getPeipeiAuthApi().checkCanMessage(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PeiPeiResourceApiResponse<CanMessage>>() {
                    @Override
                    public void accept(PeiPeiResourceApiResponse<CanMessage> canMessagePeiPeiResourceApiResponse) throws Exception {
                        Log.e("EEEEE","-GetMessageState---dasda");
                        // A response without data shows the server message and leaves canmessage
                        // and count unchanged.
                        if (canMessagePeiPeiResourceApiResponse.getData() == null) {
                            ToastUtil.showToast(ChatTestLayoutActivity.this, canMessagePeiPeiResourceApiResponse.getMessage());
                            return;
                        }
                        // A limited account hides the input area right away. Setting count to 10
                        // keeps the later == 3 checks from firing again.
                        if (canMessagePeiPeiResourceApiResponse.getData().is_limited()){
                            csl_chat_layout.setVisibility(View.GONE);
                            csl_forbidden.setVisibility(View.VISIBLE);
                            count=10;
                            ToastUtil.showToast(ChatTestLayoutActivity.this,"无法发送消息");
                        }
                        else {

                            // The voice button receives the same flag, so recording follows the
                            // same permission as text.
                            canmessage = canMessagePeiPeiResourceApiResponse.getData().getCan_message();
                            Log.e("EEEEE","---canmessage---"+canmessage );
                            tv_send_voice.setState(canmessage);
                            // Counting applies only when messaging is not allowed and the peer is
                            // not "47". Each stored message whose target ID, with "user_" removed,
                            // equals userId adds one. For example, three stored messages targeting
                            // "user_123" with userId "123" add 3 and trigger the forbidden layout.
                            // The loop adds to the existing count rather than starting from zero.
                            if (!canmessage&&!TextUtils.equals(userId,"47")){
                                for (int index =0;index<mConv.getAllMessage().size();index++){
                                    Message m =  mConv.getAllMessage().get(index);
                                    Log.e("EEEEE","------"+m.getTargetID());
                                    if (TextUtils.equals(userId,m.getTargetID().replace("user_","") )  ){
                                        count++ ;
                                    }
                                }
                                Log.e("EEEEE","---count---"+ count+"---"+canmessage);
                                // This check uses >= 3, unlike the == 3 checks on the send paths,
                                // so a count that jumped past 3 during the loop still hides the
                                // input.
                                if (count>=3){
                                    csl_chat_layout.setVisibility(View.GONE);
                                    csl_forbidden.setVisibility(View.VISIBLE);
                                }
                            }else {
                                // When messaging is allowed (or the peer is "47"), count goes to
                                // 10, past the == 3 threshold used everywhere else, so sends never
                                // trigger the forbidden layout.
                                count=10;
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast(ChatTestLayoutActivity.this, HttpExceptionMessageBodyUtil.INSTANCE.getErrorMessage(throwable));
                    }
                });
    }

    /**
     * A null result means the picker returned nothing, and no image is sent.
     */
    private void onPickImageActivityResult(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        sendImageAfterSelfImagePicker(data);
    }

    /**
     * SendImageHelper turns the picker result into a file. The file becomes ImageContent
     * asynchronously, and only a result code of 0 creates and sends a message. The extra
     * kJMessageUserNameExtraString carries userId with the image, just as on the card messages.
     */
    private void sendImageAfterSelfImagePicker(final Intent data) {
        SendImageHelper.sendImageAfterSelfImagePicker(this, data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                ImageContent.createImageContentAsync(file, new ImageContent.CreateImageContentCallback() {
                    @Override
                    public void gotResult(int code, String desc, ImageContent imageContent) {
                        if (code == 0) {
                            Map<String, String> extraMap = new HashMap<String, String>();
                            extraMap.put("kJMessageUserNameExtraString", userId);
                            imageContent.setExtras(extraMap);
                            Message message = mConv.createSendMessage(imageContent);
                            handleSendMsg(message);
                        }
                    }
                });
            }
        });
    }


    /**
     * Reads the picked photos from the picker result. An empty or missing list sends nothing. The
     * image is forwarded only when this activity's own intent does not ask for need-crop. Any
     * exception during parsing shows the picker error toast and finishes the activity.
     */
    private void onPickedLocal(Intent data, int requestCode) {

        getIntent().getBooleanExtra("muti_select_mode", false);

        try {
            List<PhotoInfo> list = PickerContract.getPhotos(data);
            if (list == null || list.size() < 1) {
                return;
            }
            list.get(0).getAbsolutePath();

            if (!getIntent().getBooleanExtra("need-crop",false)) {
                if (data != null) {
                    onPickImageActivityResult(0, data);
                }
            }
        } catch (Exception e) {
            Toast.makeText(ChatTestLayoutActivity.this, R.string.picker_image_error, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    /**
     * Routes results first by request code. Then, whatever the request code, the result code is
     * checked for a taken photo (99) or a chosen game card (1001).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_LOCAL:
                onPickedLocal(intent, 0);
                break;
            case 4:
                onPickImageActivityResult(requestCode, intent);
                break;
            // 888 comes back from OtherUserActivity, started from iv_more. A returned "name" extra
            // replaces the title text.
            case 888:
                if(intent!=null){
                    tvname.setText(intent.getStringExtra("name"));
                }
                break;
            // 909 is the camera request from ll_camera. The compressed file path of the first item
            // is decoded to a bitmap and sent as an image. Returning on an empty list also skips
            // the result-code checks below.
            case 909:
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(intent);
                if(localMediaList == null || localMediaList.size() ==0){
                    return;
                }
                ImageContent.createImageContentAsync(BitmapFactory.decodeFile(localMediaList.get(0).getCompressPath()), new ImageContent.CreateImageContentCallback() {
                    @Override
                    public void gotResult(int code, String desc, ImageContent imageContent) {
                        if(code == 0){
                            Message message = mConv.createSendMessage(imageContent);
                            handleSendMsg(message);
                        }
                    }
                });
        }

        // Result code 99 carries a file path in the "take_photo" extra. The path is decoded and
        // sent like a camera image.
        if (resultCode==99){
            if (intent!=null){
                String file_location = intent.getStringExtra("take_photo");
                ImageContent.createImageContentAsync(BitmapFactory.decodeFile(file_location), new ImageContent.CreateImageContentCallback() {
                    @Override
                    public void gotResult(int code, String desc, ImageContent imageContent) {
                        if(code == 0){
                            Message message = mConv.createSendMessage(imageContent);
                            handleSendMsg(message);
                        }
                    }
                });
            }
        }
        else  if (resultCode==1001){
            // Result code 1001 carries the chosen card as JSON in the "gamecard" extra. The JSON
            // is parsed into Data and sent through sendGameCard. ll_game_card starts
            // MyGameCardActivity with 1001 as the request code, but this branch matches the result
            // code only.
            if(intent!=null) {
                String dataString =intent.getStringExtra("gamecard");

                sendGameCard(new Gson().fromJson(dataString,Data.class));
            }
        }
    }

    /**
     * Sends the game card passed in the "GameCard" intent extra, a JSON string parsed into DataX.
     * initData schedules this 500 ms after setup whenever the extra is present.
     */
    public void sendsGameCard(){
        String gamecard =getIntent().getStringExtra("GameCard");
        DataX data = new Gson().fromJson(gamecard,DataX.class);
        CustomContent customContent= new CustomContent();
        //传任意字段的Key，对应的Value,全部都是String类型
        customContent.setStringValue("ppGameName",data.getGame().getName());
        // Server, nickname and card id come from the nested game card. ppGameUserId is filled with
        // the proposer profile's nickname.
        customContent.setStringValue("ppGameServer",data.getGame_card().getServer());
        customContent.setStringValue("ppGameNickName",data.getGame_card().getGame_nickname());
        customContent.setStringValue("ppMatchCardId",String.valueOf(data.getGame_card().getId()));
        customContent.setStringValue("ppGameUserId",data.getProposer_profile().getNickname());
        // ppMessageType "gameCard" is the type marker that tells the chat screen which kind of
        // custom message this is.
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("ppMessageType", "gameCard");
        //这是为聊天界面的发送消息传递类型
        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("kJMessageUserNameExtraString", userId);
        customContent.setExtras(extraMap);
        customContent.setAllValues(valueMap);
        // handleSendMsg already adds one to count. The increment below adds a second, so each card
        // from here advances count by two.
        Message m = mConv.createSendMessage(customContent);
        handleSendMsg(m);

        count++;
        if (count==3){
            csl_chat_layout.setVisibility(View.GONE);
            csl_forbidden.setVisibility(View.VISIBLE);
        }
    }

    FrameLayout fl_back;

    /**
     * The back button simply finishes the screen. It does not route through onBackPressed, so an
     * open panel is not closed first.
     */
    protected void initToolBar(){
        fl_back = findViewById(R.id.fl_back);
        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }





    /**
     * The audio permission request is fired before the layout is set, and initView must run before
     * initData because initData uses the views and the userId that initView read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyAudioPermissions(this);
        setContentView(R.layout.activity_new_test_chat);
        initView();
        initData();
        initToolBar();
        // Every MessageEvent posted on the shared RxBus counts toward the limit while messaging is
        // not allowed, except for peer "47". It uses the same == 3 threshold as the send paths.
        RxBus.getDefault().toObservable(MessageEvent.class).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MessageEvent>() {
            @Override
            public void accept(MessageEvent o) throws Exception {
                if (!canmessage&&!TextUtils.equals(userId,"47")){
                    count++ ;
                        if (count==3){
                            csl_chat_layout.setVisibility(View.GONE);
                            csl_forbidden.setVisibility(View.VISIBLE);

                        }

                }
            }
        });

    }

    /**
     * Asks for RECORD_AUDIO only when it is not already granted, using GET_RECODE_AUDIO as the
     * request code. It returns at once. The grant arrives later, asynchronously.
     */
    public static void verifyAudioPermissions(Activity activity) {
        // Check if we have audio recording permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSION_AUDIO,
                    GET_RECODE_AUDIO
            );
        }

    }
    /**
     * Builds a new PanelSwitchHelper on each start, bound to the outer switch layout, the panel
     * container and the content area. mHelper stays null until the first onStart, which is why
     * onBackPressed checks it for null. The voice button calls resetState on it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 使用PanelSwitchHelper构建
        mHelper = new PanelSwitchHelper.Builder(this)
                //可选
                .bindPanelSwitchLayout(R.id.panel_switch_layout)// 绑定最外层布局
                .bindPanelContainerId(R.id.panel_container) // 绑定下面的Panel容器
                .bindContentContainerId(R.id.content_view) // 绑定内容显示区域，通常为LinearLayout或者RelativeLayout
                //可选
                .addKeyboardStateListener(new OnKeyboardStateListener() {
                    @Override
                    public void onKeyboardChange(boolean show) {
                    }
                })
                //可选
                .addEdittextFocesChangeListener(new OnEditFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                    }
                })
                //可选
                .addViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                    }
                })
                //可选
                .addPanelChangeListener(new OnPanelChangeListener() {
                    @Override
                    public void onPanel(PanelView view) {
                    }

                    @Override
                    public void onPanelSizeChange(PanelView panelView, boolean portrait, int oldWidth, int oldHeight, int width, int height) {
                    }

                    @Override
                    public void onNone() {
                    }

                    @Override
                    public void onKeyboard() {
                    }
                }).logTrack(true).build();
    }

    /**
     * Wraps a gift as a custom message with the type "gift", carrying its image, name, count and
     * points as strings. handleSendMsg advances count once for it.
     */
    public void sendGift(SendGiftBean bean) {
        CustomContent customContent = new CustomContent();
        customContent.setStringValue("ppGiftImage", bean.getImg());
        customContent.setStringValue("ppGiftName", bean.getName());
        customContent.setStringValue("ppGiftCount", bean.getCount());
        customContent.setStringValue("ppGiftPoint", bean.getPoints());
        Map<String, String> valueMap = new HashMap<String, String>();
        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("kJMessageUserNameExtraString", userId);
        valueMap.put("ppMessageType", "gift");
        customContent.setAllValues(valueMap);
        customContent.setExtras(extraMap);
        Message m = mConv.createSendMessage(customContent);
        handleSendMsg(m);
    }

    /**
     * Builds a game card message from a Data object returned by MyGameCardActivity. Server,
     * nickname, id and game account all come from the card itself.
     */
    public void sendGameCard(Data data){
        CustomContent customContent= new CustomContent();
        //传任意字段的Key，对应的Value,全部都是String类型
        customContent.setStringValue("ppGameName",data.getGame().getName());
        customContent.setStringValue("ppGameServer",data.getServer());
        customContent.setStringValue("ppGameNickName",data.getGame_nickname());
        customContent.setStringValue("ppMatchCardId",String.valueOf(data.getId()));
        customContent.setStringValue("ppGameUserId",data.getGame_account());
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("ppMessageType", "gameCard");
        //这是为聊天界面的发送消息传递类型
        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("kJMessageUserNameExtraString", userId);
        customContent.setExtras(extraMap);
        customContent.setAllValues(valueMap);
        Message m = mConv.createSendMessage(customContent);
        handleSendMsg(m);
        // A second increment after handleSendMsg's own. For example, from count 1 the message sets
        // it to 2 inside handleSendMsg and then to 3 here, which hides the input.
        count++;
        if (count==3){
            csl_chat_layout.setVisibility(View.GONE);
            csl_forbidden.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shares the signed-in user's profile as a custom message of type "shareUser". It carries the
     * avatar, nickname, the album string saved under "ALBUM" and the user id.
     * ppShareUserIsFollowed is always sent as "false".
     */
    public void sendUserCard(Profile profile){
        CustomContent customContent= new CustomContent();
        //传任意字段的Key，对应的Value,全部都是String类型
        customContent.setStringValue("ppShareUserAvater",profile.getAvatar_url());
        customContent.setStringValue("ppShareUserName",profile.getNickname());
       String imgs = SharedPreferenceUtils.Companion.getString("ALBUM", this);
       // An empty album string is sent as "". Any other value, including null, is passed through
       // as read from the preferences.
       if (imgs!=null && TextUtils.isEmpty(imgs)){
           customContent.setStringValue("ppShareUserAlbums","");
       }else {
           customContent.setStringValue("ppShareUserAlbums",imgs);
       }

        customContent.setStringValue("ppShareUserIsFollowed", "false");
        customContent.setStringValue("userId",String.valueOf(profile.getUser_id()));
        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("kJMessageUserNameExtraString", userId);
        customContent.setExtras(extraMap);
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("ppMessageType", "shareUser");
        customContent.setAllValues(valueMap);
        Message m = mConv.createSendMessage(customContent);
        handleSendMsg(m);
        // Like game cards, a profile card advances count by two, once in handleSendMsg and once
        // here.
        count++;
        if (count==3){
            csl_chat_layout.setVisibility(View.GONE);
            csl_forbidden.setVisibility(View.VISIBLE);
        }
    }



    /**
     * The common send step for images, gifts and cards. It hands the message to the adapter,
     * scrolls the chat to the bottom and adds one to count. Typed text does not pass through here:
     * tv_send sends it directly and does not touch count.
     */
    private void handleSendMsg(Message msg) {
        mChatAdapter.setSendMsgs(msg);
        mChatView.setToBottom();
        count++ ;
        if (count==3){
            csl_chat_layout.setVisibility(View.GONE);
            csl_forbidden.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up the views, reads userId and starts the server check. It then wires the bottom-panel
     * actions: own profile card, game card, gift, camera and album. It also registers for SDK
     * events, wires the list and sets up the text and voice input switching.
     */
    protected void initView() {
        et_message = findViewById(R.id.et_message);
        tv_send = findViewById(R.id.tv_send);
        iv_func = findViewById(R.id.iv_func);
        iv_voice = findViewById(R.id.iv_voice);
        iv_keyboard = findViewById(R.id.iv_keyboard);
        tv_send_voice = findViewById(R.id.tv_send_voice);
        csl_forbidden = findViewById(R.id.csl_forbidden);
        csl_chat_layout = findViewById(R.id.csl_chat_layout);
        mChatView = findViewById(R.id.chat_view);
        mChatView.initModule();
        ll_photo = findViewById(R.id.ll_photo);
        // The camera row is found with the PictureSelector library's R class rather than the app's
        // own.
        ll_camera = findViewById(com.luck.picture.lib.R.id.ll_camera);
        lvChat = findViewById(R.id.lv_chat);
        tvname = findViewById(R.id.tv_name);
        iv_more = findViewById(R.id.iv_more);
        ll_self_card = findViewById(R.id.ll_self_card);
        ll_game_card = findViewById(R.id.ll_game_card);
        iv_gift = findViewById(R.id.iv_gift);

        userId =getIntent().getStringExtra("userId");
        // Without a userId the activity finishes, and the rest of the view wiring and the server
        // check are skipped.
        if (TextUtils.isEmpty(userId)){
            finish();
            return;
        }
        GetMessageState();
        // Reads the signed-in user's profile from the "PREF_USER" preference and sends it as a
        // card. onBackPressed then lets the panel helper close the open panel, or goes back if
        // there is none to close.
        ll_self_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Profile profile = SharedPreferenceUtils.Companion.getUser("PREF_USER", ChatTestLayoutActivity.this);

                sendUserCard(profile);
                onBackPressed();
            }
        });

        // Opens MyGameCardActivity marked as coming from "CHAT". The chosen card comes back
        // through onActivityResult under result code 1001.
        ll_game_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatTestLayoutActivity.this, MyGameCardActivity.class);
                intent.putExtra("FROM", "CHAT");
                startActivityForResult(intent,1001);
                onBackPressed();
            }
        });



        iv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the gift sheet for this user. Once the sheet reports a successful send, it
                // is dismissed and a gift message is posted into the chat.
                GiftBottomSheetDialog dialog =  GiftBottomSheetDialog.Companion.newInstance("user",userId);
                dialog.setListenr(new GiftBottomSheetDialog.onSuccess() {
                    @Override
                    public void afterSuccessSend(SendGiftBean gift) {
                        dialog.dismiss();
                        sendGift(gift);
                    }
                });
                dialog.show(getSupportFragmentManager(), "missile");
            }
        });




        // Registration is paired with unRegisterEventReceiver in onPause; onResume registers again.
        JMessageClient.registerEventReceiver(this);
        mContext = this;
        mWindow = getWindow();
        // Keeps the input method manager from the activity context assigned just above.
        mImm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        initListView();

        // Opens the camera for an image with compression on. The result comes back with request
        // code 909, where the compressed path is read.
        ll_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拍照
                PictureSelector.create(ChatTestLayoutActivity.this).openCamera(PictureMimeType.ofImage()).isCompress(true).loadImageEngine(GlideEngine.createGlideEngine()).forResult(909);
                onBackPressed();

            }
        });




        // Opens the album picker in single-select mode with original-image support. Its result
        // returns under REQUEST_CODE_LOCAL and goes to onPickedLocal.
        ll_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开picker图片选择界面，单选
                Intent intent = new Intent();
                intent.setClass(ChatTestLayoutActivity.this, PickerAlbumActivity.class);
                intent.putExtra("muti_select_mode", false);
                intent.putExtra("muti_select_size_limit", maxImgCount);
                intent.putExtra("support_original",true);
                startActivityForResult(intent, REQUEST_CODE_LOCAL);
                onBackPressed();
            }
        });

        // The keyboard icon is only visible in voice mode. Tapping it switches back to text input.
        iv_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideVoiceLayout();
            }
        });


        // Toggles between the send button and the function icon depending on whether the input is
        // empty. Only one of the two is visible at any time.
        et_message.addTextChangedListener(new TextWatcher() {
            private CharSequence temp = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                if(!TextUtils.isEmpty(temp.toString()))
                {
                    tv_send.setVisibility(View.VISIBLE);
                    iv_func.setVisibility(View.INVISIBLE);
                }
                else
                {
                    tv_send.setVisibility(View.INVISIBLE);
                    iv_func.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(temp.length() > 0 )
                    mLongClick = false;
            }

        });

        // Switches to voice mode: the text field and voice icon are hidden, and the record button
        // and keyboard icon are shown. resetState on the panel helper closes any open panel or
        // keyboard.
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                iv_voice.setVisibility(View.INVISIBLE);
                iv_keyboard.setVisibility(View.VISIBLE);
                et_message.setVisibility(View.INVISIBLE);
                tv_send_voice.setVisibility(View.VISIBLE);
                mHelper.resetState();
            }
        });

        // Sends the typed text as a JMessage text message. When messaging is not allowed it only
        // shows a toast. The list is scrolled before the empty check, so an empty tap still
        // scrolls.
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canmessage){
                    ToastCompat.makeText(ChatTestLayoutActivity.this,"无法发送");
                    return;
                }
                String  contentString = et_message.getText().toString();
                scrollToBottom();
                if (contentString.equals("")) {
                    return;
                }
                TextContent content = new TextContent(contentString);
                Message msg = mConv.createSendMessage(content);
                // The message is sent through JMessageClient and added to the adapter's list. The
                // input is then cleared, which makes the text watcher restore the function icon.
                if (!isChatRoom) {
                    MessageSendingOptions options = new MessageSendingOptions();
                    options.setNeedReadReceipt(true);//设置需要对方的接收回执
                    JMessageClient.sendMessage(msg);
                    mChatAdapter.addMsgFromReceiptToList(msg);
                    et_message.setText("");
                    if (forDel != null) {
                        forDel.clear();
                    }

                }


            }
        });

        mChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("EEEEE","--mChatView--");
            }
        });
        // Touching the list moves focus to it and hides the keyboard. Returning false leaves the
        // touch to the list, so scrolling still works.
        mChatView.getChatListView().setOnTouchListener((v, event) -> {
            mChatView.getChatListView().setFocusable(true);
            mChatView.getChatListView().setFocusableInTouchMode(true);
            mChatView.getChatListView().requestFocus();
            CommonUtils.hideKeyboard(mContext);
            return false;
        });

    }


    /**
     * Hides the status and navigation bars with sticky immersive flags on API 19 and later, and
     * sets a no-title, full-screen window. Android only accepts requestWindowFeature before
     * setContentView.
     */
    private void immersive() {
        if (Build.VERSION.SDK_INT >= 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        //透明给部分手机做适配
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Binds the screen to the single conversation "user_" plus userId, creating it when none is
     * stored. It builds the adapter on that conversation and connects the list, the voice button
     * and the pull-down paging to it.
     */
    protected void initData() {
        Intent intent = getIntent();
        mTargetId = intent.getStringExtra(TARGET_ID);
        mTargetAppKey = intent.getStringExtra(TARGET_APP_KEY);
        mTitle = intent.getStringExtra(CONV_TITLE);
        mMyInfo = JMessageClient.getMyInfo();
        mIsSingle = true;
        mChatView.setChatTitle(mTitle);
        mConv = JMessageClient.getSingleConversation("user_"+userId);
        if(mConv == null){
            mConv = Conversation.createSingleConversation("user_"+userId);
        }
        Log.e("EEEEEE","-----"+mTargetId+"---"+mTargetAppKey);
        // The target info of a single conversation is cast to UserInfo. The title shows the
        // signature when it is non-empty, and the display name otherwise.
        UserInfo uinfo = (UserInfo) mConv.getTargetInfo();

        if (TextUtils.isEmpty(uinfo.getSignature())){
            tvname.setText(uinfo.getDisplayName());
        }else {
            tvname.setText(uinfo.getSignature());
        }

        mChatAdapter = new ChattingListAdapter(userId,mContext, mConv, longClickListener);

        // The record button gets the same conversation, adapter and view, so voice messages go
        // into this chat.
        tv_send_voice.initConv(mConv, mChatAdapter, mChatView);
        iv_more.setOnClickListener(v -> {
            Intent intent1 = new Intent(this, OtherUserActivity.class);
            intent1.putExtra("userId", userId);
            startActivityForResult(intent1,888);
        });


        mChatView.setChatListAdapter(mChatAdapter);
        // The pull-down does not load at once: it posts REFRESH_LAST_PAGE with a 1000 ms delay,
        // and UIHandler performs the load.
        mChatView.getListView().setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                mUIHandler.sendEmptyMessageDelayed(REFRESH_LAST_PAGE, 1000);
            }
        });
        mChatView.setToBottom();
        mChatView.setConversation(mConv);

        // A game card handed over in the launch intent is sent 500 ms after setup, through a fresh
        // Handler on the main looper.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("GameCard"))){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendsGameCard();
                }
            }, 500);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls unsubscribe on the shared default RxBus that onCreate subscribed to for
        // MessageEvent.
        RxBus.getDefault().unsubscribe();
    }

    /**
     * Only acts in voice mode, which is when the keyboard icon is visible. It restores the text
     * field and voice icon, hides the record button and opens the soft keyboard.
     */
    private void hideVoiceLayout() {
        if (iv_keyboard.getVisibility() == View.VISIBLE) {
            //如果语音栏显示
            iv_voice.setVisibility(View.VISIBLE);
            iv_keyboard.setVisibility(View.INVISIBLE);
            et_message.setVisibility(View.VISIBLE);
            tv_send_voice.setVisibility(View.INVISIBLE);
            KeyBoardUtilKt.openSoftInput(this);
        }

    }

    /**
     * Attaches the adapter to the chat list and listens to scroll state. Only the start of a
     * finger-driven scroll has an effect: it clears the conversation's unread count.
     */
    private void initListView() {


        lvChat.setAdapter(mChatAdapter);
        lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("EEEEE","---onScroll--"+scrollState);
                switch (scrollState) {
                    //停止滚动
                    case SCROLL_STATE_IDLE:

                        break;
                    //拖动后开始滚动
                    case SCROLL_STATE_TOUCH_SCROLL:
                        mConv.resetUnreadCount();

                        break;
                    case SCROLL_STATE_FLING:

                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("EEEEE","---onScroll--");
            }
        });


    }

    /**
     * Leaves the conversation in the SDK and stops event delivery while the screen is not in
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JMessageClient.exitConversation();
        JMessageClient.unRegisterEventReceiver(this);
    }

    @Override
    protected void onResume() {
        // Re-registering only happens once initData has built the adapter. The list is refreshed
        // first, so messages that changed while paused are redrawn.
        if(mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
            JMessageClient.registerEventReceiver(this);
        }
        super.onResume();
    }


    /*
    * 单聊模式--透传命令事件，用命令内容更新标题
    */
    public void onEvent(CommandNotificationEvent event) {
        // Only single-chat commands are handled. The JSON is parsed on the UI thread, where the
        // title view can be changed.
        if (event.getType().equals(CommandNotificationEvent.Type.single)) {
            final String msg = event.getMsg();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Expects a body shaped like {"content":{"message":...}}. A missing key or
                        // bad JSON throws JSONException, which is only printed, and the title
                        // stays unchanged.
                        JSONObject cmdJson = new JSONObject(msg);
                        String title = cmdJson.getJSONObject("content").getString("message");
                        if (!TextUtils.isEmpty(title)) {
                            // A non-empty message becomes the title. An empty one restores the
                            // conversation's own title.
                            mChatView.setTitle(title);
                        } else {
                            mChatView.setTitle(mConv.getTitle());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /*单聊模式--在线消息事件接收处理
        */
    public void onEvent(cn.jpush.im.android.api.event.MessageEvent event) {
        // The message is read from the event here, while the list update is posted to the UI
        // thread, where adapter changes must happen.
        final Message message = event.getMessage();
        Log.e("EEEEE","--onEvent--MessageEvent");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("EEEEE","--onEvent--MessageEvent---"+message.getTargetType());
                // Only single-chat messages from this conversation's target user are shown.
                // Messages for any other chat are dropped.
                if (message.getTargetType() == ConversationType.single) {
                    UserInfo targetInfo = (UserInfo) message.getTargetInfo();
                    String targetId = targetInfo.getUserName();
                    String targetAppKey = targetInfo.getAppKey();
                    if (!targetId.equals(mConv.getTargetId())) return;
                    Message lastMsg = mChatAdapter.getLastMsg();
                    if (lastMsg!=null ) {
                        // If the incoming message has the same id as the last listed one, the list
                        // is only redrawn, which avoids a duplicate row. Otherwise the message is
                        // appended, and so is any message that arrives while the list is empty.
                        if ((message.getId() == lastMsg.getId())) {
                            mChatAdapter.notifyDataSetChanged();
                        } else {
                            mChatAdapter.addMsgToList(message);
                        }
                    }
                    else {
                        mChatAdapter.addMsgToList(message);
                    }
                }
            }
        });
    }

    /*撤回消息
     *   收到MessageRetractEvent时取出被撤回的原消息并从列表中处理
     */
    public void onEventMainThread(MessageRetractEvent event) {
        Log.e("EEEEE","--onEvent--onEventMainThread");
        Message retractedMessage = event.getRetractedMessage();
        // The SDK delivers this on the main thread, so the adapter is changed directly to show the
        // retracted state.
        mChatAdapter.delMsgRetract(retractedMessage);
    }

    /**
     * Appends the messages received while offline, if they belong to this chat. A single
     * conversation must match this chat's target user name. Any other conversation is treated as a
     * group and compared by group id with mGroupId.
     */
    public void onEvent(OfflineMessageEvent event) {
        Log.e("EEEEE","--onEvent--OfflineMessageEvent");
        Conversation conversation = event.getConversation();
        if (conversation.getType().equals(ConversationType.single)) {
            UserInfo targetInfo = (UserInfo) conversation.getTargetInfo();
            String targetId = targetInfo.getUserName();
            String targetAppKey = targetInfo.getAppKey();
            if (!targetId.equals(mConv.getTargetId())) return;
            List<Message> newMessageList = event.getOfflineMessageList();//获取此次离线期间会话收到的新消息列表
            // An empty or null offline list changes nothing. Otherwise the view is moved to the
            // bottom and the whole list is appended in one call.
            if (newMessageList != null && newMessageList.size() > 0) {
                mChatView.setToBottom();
                mChatAdapter.addMsgListToList(newMessageList);
            }
        } else if (((GroupInfo) conversation.getTargetInfo()).getGroupID() == mGroupId) {
            //如果是群聊，判断群ID是否与此时的chat界面群ID相等
            List<Message> newMessageList = event.getOfflineMessageList();//获取此次离线期间会话收到的新消息列表
            if (newMessageList != null && newMessageList.size() > 0) {
                mChatView.setToBottom();
                mChatAdapter.addMsgListToList(newMessageList);
            }
        }
    }








    /**
     * Asks for a new layout and defers the jump to the end to a posted runnable, so it runs after
     * the current work on the main thread.
     */
    private void scrollToBottom() {
        lvChat.requestLayout();
        lvChat.post(new Runnable() {
            @Override
            public void run() {
                lvChat.setSelection(lvChat.getBottom());
            }
        });
    }



    @Override
    public void onBackPressed() {
        // When the panel helper consumes back, for example by closing an open panel, the activity
        // stays. Otherwise the normal back behaviour applies. The panel-row click handlers rely on
        // this to close the panel after starting their action.
        if (mHelper!=null&&mHelper.hookSystemBackForHindPanel()){
            return;
        }
        super.onBackPressed();
    }

}
