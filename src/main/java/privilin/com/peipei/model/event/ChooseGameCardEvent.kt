package privilin.com.peipei.model.event

import privilin.com.peipei.model.game.Data

/**
 * Posted on the bus when one of my game cards is chosen.
 */
data class ChooseGameCardEvent(val data: Data)
