package privilin.com.peipei.model.Popularity

/**
 * Filename: SharePopulairty
 */
class SharePopulairty(var hasGet: Boolean,var data: String) {
}
