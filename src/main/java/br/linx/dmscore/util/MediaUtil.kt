package br.linx.dmscore.util

enum class MediaEnum { Image, Audio, Video }

object MediaUtil {
    /** The kind of medium a file extension (".jpg" or "jpg") names; null when unknown. */
    @JvmStatic
    fun getTypeByExtension(extensao: String?): MediaEnum? = when (extensao?.trimStart('.')?.lowercase()) {
        "jpg", "jpeg", "png", "gif", "bmp", "webp" -> MediaEnum.Image
        "mp3", "wav", "ogg", "m4a", "aac", "amr" -> MediaEnum.Audio
        "mp4", "3gp", "webm", "mkv", "avi" -> MediaEnum.Video
        else -> null
    }
}
