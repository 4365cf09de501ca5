package privilin.com.peipei.model.albums

/**
 * Filename: AddAlbumResponse
 */
data class AddAlbumResponse(val created_at: String,
                            val id: Int,
                            val img: String,
                            val updated_at: String,
                            val url: String,
                            val user_id: Int)
