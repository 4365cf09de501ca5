package privilin.com.peipei.utils;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import privilin.com.peipei.model.contact.AtUserBean;

/**
 * Keeps the "@nickname " mentions of a text box: inserted mentions are coloured and remembered with
 * their user id and range; typing before a mention moves its range, an edit inside a mention drops
 * it, and a backspace at a mention's end deletes the whole mention. Typing "@" calls the listener.
 */
public class ImpeccableAtTextWatcher implements TextWatcher {
    private final EditText editText;
    private final int color;
    private final AtListener listener;
    /** Sorted by range start. */
    private final List<AtUserBean> callUsers = new ArrayList<>();
    private boolean selfEdit;
    private int editStart, editBefore, editCount;

    public interface AtListener {
        void triggerAt();
    }

    public ImpeccableAtTextWatcher(EditText editText, int color, AtListener listener) {
        this.editText = editText;
        this.color = color;
        this.listener = listener;
    }

    public List<AtUserBean> getCallUsers() {
        return callUsers;
    }

    /**
     * Puts "@nickname " at the cursor; an "@" just before the cursor becomes part of the mention.
     */
    public void insertTextForAtIndex(String nickname, int userId) {
        Editable text = editText.getText();
        int cursor = Math.max(0, Math.min(editText.getSelectionStart(), text.length()));
        int start = cursor > 0 && text.charAt(cursor - 1) == '@' && !insideMention(cursor - 1) ? cursor - 1 : cursor;
        String mention = "@" + nickname + " ";
        text.replace(start, cursor, mention);
        callUsers.add(new AtUserBean(nickname, String.valueOf(userId), new AtUserBean.Range(start, start + mention.length())));
        sort();
        paint(text);
        editText.setSelection(start + mention.length());
    }

    private boolean insideMention(int index) {
        for (AtUserBean user : callUsers) {
            if (index >= user.getRange().getStart() && index < user.getRange().getEnd()) return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editStart = start;
        editBefore = before;
        editCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfEdit) return;
        int oldEnd = editStart + editBefore;
        int delta = editCount - editBefore;
        int extraRemoved = 0;
        int removeFrom = -1, removeTo = -1;
        List<AtUserBean> kept = new ArrayList<>();
        for (AtUserBean user : callUsers) {
            int start = user.getRange().getStart(), end = user.getRange().getEnd();
            if (end <= editStart) {
                kept.add(user);
            } else if (start >= oldEnd) {
                kept.add(new AtUserBean(user.getNickname(), user.getUserId(), new AtUserBean.Range(start + delta, end + delta)));
            } else if (editBefore == 1 && editCount == 0 && editStart == end - 1) {
                // backspace at the mention's end: the rest of the mention goes too
                removeFrom = start;
                removeTo = editStart;
                extraRemoved = removeTo - removeFrom;
            }
            // any other edit inside the mention breaks it: it is forgotten and its text stays
        }
        callUsers.clear();
        for (AtUserBean user : kept) {
            int start = user.getRange().getStart(), end = user.getRange().getEnd();
            if (removeFrom >= 0 && start >= removeTo) {
                user = new AtUserBean(user.getNickname(), user.getUserId(), new AtUserBean.Range(start - extraRemoved, end - extraRemoved));
            }
            callUsers.add(user);
        }
        sort();
        selfEdit = true;
        if (removeFrom >= 0) s.delete(removeFrom, removeTo);
        paint(s);
        selfEdit = false;
        if (removeFrom < 0 && editCount == 1 && editBefore == 0 && editStart < s.length() && s.charAt(editStart) == '@' && listener != null) {
            listener.triggerAt();
        }
    }

    private void sort() {
        java.util.Collections.sort(callUsers, (a, b) -> Integer.compare(a.getRange().getStart(), b.getRange().getStart()));
    }

    private void paint(Editable s) {
        boolean wasSelf = selfEdit;
        selfEdit = true;
        for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) s.removeSpan(span);
        for (AtUserBean user : callUsers) {
            int start = user.getRange().getStart(), end = Math.min(user.getRange().getEnd(), s.length());
            if (start < end) s.setSpan(new MentionSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        selfEdit = wasSelf;
    }

    private static class MentionSpan extends ForegroundColorSpan {
        MentionSpan(int color) {
            super(color);
        }
    }
}
