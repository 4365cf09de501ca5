/*
 * Pairs a page number with a list of MomentBean records. Both can be replaced through setters, and
 * toString prints them, with the list rendered by its own toString and a null list shown as null.
 */
package privilin.com.peipei.model.wallet;

import java.io.Serializable;
import java.util.List;

public class MomentDatas implements Serializable {

    /**
     * Stays 0 until setCurrent_page is called.
     */
    private int current_page;
    private List<MomentBean> data;

    @Override
    public String toString() {
        return "MomentDatas{" +
                "current_page=" + current_page +
                ", data=" + data +
                '}';
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public List<MomentBean> getData() {
        return data;
    }

    public void setData(List<MomentBean> data) {
        this.data = data;
    }

}
