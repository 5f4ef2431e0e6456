package br.linx.dmscore.util.assinatura

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Environment
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Collects signatures on a pad drawn with the finger, in a dialog over [activity]. Each recorded
 * signature is kept by its config's idTypeAssinatura and, unless NotSave is given, written as a
 * JPEG file (see [file]).
 */
class AssinaturaTools(private val activity: Activity) {

    private val assinaturas = HashMap<Int, Bitmap>()
    private val configs = HashMap<Int, AssinaturaConfig>()
    private var pad: PadAssinatura? = null

    /** Opens the pad; "Gravar" records and writes the signature, then [callback] gets GRAVA. */
    fun openAssinatura(config: AssinaturaConfig, callback: (AssinaturaConfig, AssinaturaTools, AssinaturaClick) -> Unit) =
        abrir(config, true, callback)

    /** Opens the pad; the signature is only kept in memory. */
    fun openAssinatura(config: AssinaturaConfig, notSave: NotSave, callback: (AssinaturaConfig, AssinaturaTools, AssinaturaClick) -> Unit) =
        abrir(config, false, callback)

    private fun abrir(config: AssinaturaConfig, salvar: Boolean, callback: (AssinaturaConfig, AssinaturaTools, AssinaturaClick) -> Unit): AssinaturaTools {
        configs[config.idTypeAssinatura] = config
        val novoPad = PadAssinatura(activity)
        novoPad.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            (ALTURA_DP * activity.resources.displayMetrics.density).toInt())
        pad = novoPad
        AlertDialog.Builder(activity)
            .setTitle(config.titulo)
            .setView(novoPad)
            .setCancelable(false)
            .setPositiveButton("Gravar") { _, _ ->
                val bitmap = novoPad.bitmap()
                assinaturas[config.idTypeAssinatura] = bitmap
                if (salvar && config.fileName != null) {
                    val arquivo = file(config.idTypeAssinatura)
                    arquivo.parentFile?.mkdirs()
                    arquivo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
                callback(config, this, AssinaturaClick.GRAVA)
            }
            .setNegativeButton("Cancelar") { _, _ -> callback(config, this, AssinaturaClick.CANCELA) }
            .show()
        return this
    }

    /** Erases what is drawn on the open pad. */
    fun clear() {
        pad?.limpar()
    }

    /** The recorded signature of [idTypeAssinatura]. */
    fun getBitmap(idTypeAssinatura: Int): Bitmap? = assinaturas[idTypeAssinatura]

    /** The recorded signature as a Base64 JPEG. */
    fun bitmapToBase64(idTypeAssinatura: Int): String {
        val bytes = ByteArrayOutputStream()
        assinaturas.getValue(idTypeAssinatura).compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    /** The file the signature of [idTypeAssinatura] is written to. */
    fun file(idTypeAssinatura: Int): File =
        File(Environment.getExternalStorageDirectory(), "renvitro-mobile/" + configs.getValue(idTypeAssinatura).fileName)

    private class PadAssinatura(context: Context) : View(context) {
        private val traco = Path()
        private val tinta = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 5f
            isAntiAlias = true
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(traco, tinta)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> traco.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> traco.lineTo(event.x, event.y)
            }
            invalidate()
            return true
        }

        fun limpar() {
            traco.reset()
            invalidate()
        }

        fun bitmap(): Bitmap =
            Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }

    private companion object {
        const val ALTURA_DP = 200
    }
}
