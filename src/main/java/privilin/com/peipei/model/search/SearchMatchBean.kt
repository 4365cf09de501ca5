package privilin.com.peipei.model.search

/**
 * One page of game cards found by a search.
 */
data class SearchMatchBean(val game_cards: GameCards)
