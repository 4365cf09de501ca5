package privilin.com.peipei.ui.chat.JChat;

/** One entry of a TipView. */
public class TipItem {
    private final String title;

    public TipItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
