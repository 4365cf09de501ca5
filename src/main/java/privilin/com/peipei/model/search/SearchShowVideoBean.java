/*
 * Wraps one list of VideoX items that is set by the constructor and can be replaced through
 * setData.
 */
package privilin.com.peipei.model.search;

import java.util.List;

import privilin.com.peipei.model.home.VideoX;

public class SearchShowVideoBean {

    private List<VideoX> data;

    /**
     * The caller's list reference is stored as is, so changes made to it later show through
     * getData.
     */
    public SearchShowVideoBean(List<VideoX> data) {
        this.data = data;
    }

    public List<VideoX> getData() {
        return data;
    }

    public void setData(List<VideoX> data) {
        this.data = data;
    }
}
