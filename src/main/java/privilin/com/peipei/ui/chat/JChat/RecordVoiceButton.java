/*
 * Records a voice clip with MediaRecorder while the button is held and sends it through the
 * conversation. initConv must run before a clip is sent, because finishRecording uses conv,
 * adapter and chatView. A press starts recording into a new AMR file in StorageUtil's audio
 * folder, and a non-null recorder marks that a recording is under way. Moves update the cancel
 * flag, and the release stops the recorder. The clip is then either deleted or sent as a
 * VoiceContent, added to the adapter's sent messages, with the chat scrolled to the bottom.
 */
package privilin.com.peipei.ui.chat.JChat;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.File;

import cn.finalteam.rxgalleryfinal.rxbus.RxBus;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import privilin.com.peipei.model.event.MessageEvent;

/**
 * Hold to record a voice message, release to send it, slide up before releasing to cancel. A clip
 * shorter than a second is dropped. Each voice message sent is posted on the RxBus as a
 * model.event.MessageEvent, which the chat counts toward its message limit.
 */
public class RecordVoiceButton extends AppCompatTextView {
    private static final String IDLE = "按住 说话";
    private static final String RECORDING = "松开 发送";
    private static final String CANCEL = "松开手指，取消发送";

    private Conversation conv;
    private ChattingListAdapter adapter;
    private ChatView chatView;
    private boolean canMessage = true;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private float downY;
    private boolean cancel;

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(IDLE);
    }

    public void initConv(Conversation conv, ChattingListAdapter adapter, ChatView chatView) {
        this.conv = conv;
        this.adapter = adapter;
        this.chatView = chatView;
    }

    /** With false, pressing the button only says that no message can be sent. */
    public void setState(boolean canMessage) {
        this.canMessage = canMessage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!canMessage) {
                    Toast.makeText(getContext(), "无法发送", Toast.LENGTH_SHORT).show();
                    return true;
                }
                downY = event.getY();
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // Recomputed on every move, so sliding back down clears it; e.g. with a 50 px
                    // high button, a finger 60 px above the press point cancels and 40 px does
                    // not.
                    cancel = downY - event.getY() > getHeight();
                    setText(cancel ? CANCEL : RECORDING);
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishRecording(!cancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL means the gesture was taken away, so the clip is always discarded.
                finishRecording(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRecording() {
        cancel = false;
        file = new File(StorageUtil.getAudioDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText(RECORDING);
        } catch (Exception e) {
            // After a failed setup the recorder is freed and left null, so the following MOVE and
            // UP events do nothing.
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        // The length is taken before stopping and rounded down to whole seconds, so a 1.9 s clip
        // is sent as 1 s and a 0.9 s clip counts as too short.
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when the recorder captured no usable audio, as after a very short press;
            // the file is then dropped.
            send = false;
        }
        recorder.release();
        recorder = null;
        setText(IDLE);
        if (send && seconds < 1) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            send = false;
        }
        if (!send) {
            // Clips that are not sent are deleted so they do not pile up in the audio folder.
            file.delete();
            return;
        }
        Message msg = conv.createSendMessage(new VoiceContent(file, seconds));
        adapter.setSendMsgs(msg);
        chatView.setToBottom();
        RxBus.getDefault().post(new MessageEvent());
    }
}
