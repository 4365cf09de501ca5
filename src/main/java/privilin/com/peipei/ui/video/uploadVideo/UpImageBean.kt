package privilin.com.peipei.ui.video.uploadVideo

/**
 * One image to put on OSS: its object key (name) and its local file (path).
 */
data class UpImageBean(val name: String, val path: String)
