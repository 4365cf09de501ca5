/*
 * Holds a Games value with a platform id and platform name. The only constructor takes all three,
 * so each instance is built with every value supplied, and each one can be replaced later through
 * its own setter.
 */
package privilin.com.peipei.model.event;

import privilin.com.peipei.model.game.Games;

public class GameChoosedEvent {

    private Games game;

    private String platFormId;

    private String platformName;

    public String getPlatFormId() {
        return platFormId;
    }

    public void setPlatFormId(String platFormId) {
        this.platFormId = platFormId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    /**
     * Stores the three arguments exactly as passed, with no null or empty checks.
     */
    public GameChoosedEvent(Games game, String platFormId, String platformName) {
        this.game = game;
        this.platFormId = platFormId;
        this.platformName = platformName;
    }

    public Games getGame() {
        return game;
    }

    public void setGame(Games game) {
        this.game = game;
    }
}
