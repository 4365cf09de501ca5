/*
 * Holds one page of OtherMomentBean records with its paging metadata: the current page number,
 * first, next and previous page URLs, a base path, the page size and the from and to positions.
 * Each field is read and replaced directly through its getter and setter with no checks, so
 * nothing keeps the numbers consistent with each other or with the size of the list.
 */
package privilin.com.peipei.model.wallet;

import java.io.Serializable;
import java.util.List;

public class OtherMoment implements Serializable {

    private int current_page;
    private List<OtherMomentBean> data;
    private String first_page_url;
    /**
     * from and to are plain ints with no enforced relation; for example, nothing stops from being
     * set greater than to.
     */
    private int from;
    /**
     * next_page_url and prev_page_url stay null on a new instance until their setters are called.
     */
    private String next_page_url;
    private String path;
    private int per_page;
    private String prev_page_url;
    private int to;

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setData(List<OtherMomentBean> data) {
        this.data = data;
    }

    public List<OtherMomentBean> getData() {
        return data;
    }

    public void setFirst_page_url(String first_page_url) {
        this.first_page_url = first_page_url;
    }

    public String getFirst_page_url() {
        return first_page_url;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public void setNext_page_url(String next_page_url) {
        this.next_page_url = next_page_url;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPrev_page_url(String prev_page_url) {
        this.prev_page_url = prev_page_url;
    }

    public String getPrev_page_url() {
        return prev_page_url;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getTo() {
        return to;
    }
}
