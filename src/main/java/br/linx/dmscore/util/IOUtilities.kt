package br.linx.dmscore.util

import android.content.Context
import br.linx.dmscore.AppPreferences
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Date

object IOUtilities {

    /** Appends [message] to the app's log file (files/log.txt) when the report_log setting is on. */
    @JvmStatic
    fun logger(context: Context, message: String) {
        if (AppPreferences.report_log == true) {
            File(context.filesDir, "log.txt").appendText("${Date()}\r\n$message\r\n\r\n")
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun toByteArray(input: InputStream): ByteArray = input.readBytes()

    /** The UTF-8 text read from [input] to its end. */
    @JvmStatic
    @Throws(IOException::class)
    fun readString(input: InputStream): String = input.readBytes().toString(Charsets.UTF_8)

    /** Closes [stream] when there is one; an error while closing is ignored. */
    @JvmStatic
    fun closeQuietly(stream: Closeable?) {
        try {
            stream?.close()
        } catch (ignored: IOException) {
        }
    }

    /** The UTF-8 text of [data]; null for no data. */
    @JvmStatic
    fun readString(data: ByteArray?): String? = data?.let { String(it, Charsets.UTF_8) }
}
