/*
 * Wraps a single list of Reputation items that is given to the constructor and can be replaced
 * through setData.
 */
package privilin.com.peipei.model.search;

import java.util.List;

import privilin.com.peipei.model.home.Reputation;

public class ReputatiobBean {

    private List<Reputation> data;

    /**
     * The caller's list is kept without copying, so later changes to it show through getData.
     */
    public ReputatiobBean(List<Reputation> data) {
        this.data = data;
    }

    public List<Reputation> getData() {
        return data;
    }

    public void setData(List<Reputation> data) {
        this.data = data;
    }
}
