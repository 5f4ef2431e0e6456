/*
 * onCreate builds a full-screen preview surface, then opens the camera at once or after the
 * permission reply. The surface callbacks start and stop the preview, and a tap captures one JPEG,
 * which the picture callback writes to the caller's Uri. The camera handle is shared by every step
 * and released in onDestroy.
 */
package br.linx.dmscore.util.takepicture

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * The app's own camera (CameraUtil with the built-in camera setting): shows the back camera's
 * preview; a touch takes the photo, writes the JPEG to the MediaStore.EXTRA_OUTPUT Uri and
 * returns RESULT_OK. Without the camera (or its permission) it returns RESULT_CANCELED.
 */
@Suppress("DEPRECATION")
class CameraActivity : Activity(), SurfaceHolder.Callback {

    private var camera: Camera? = null
    /**
     * Set on the first tap so that further taps during the capture do not start a second
     * takePicture. It is not cleared, because every path after the capture finishes the activity.
     */
    private var fotografando = false
    private lateinit var preview: SurfaceView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preview = SurfaceView(this)
        setContentView(preview)
        preview.setOnClickListener { fotografar() }
        // Request code 0. The reply arrives in onRequestPermissionsResult, which does not look at
        // the code.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) abrir()
        else requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grant array, as from an interrupted request, counts as a refusal and closes
        // with RESULT_CANCELED.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) abrir() else cancelar()
    }

    private fun abrir() {
        // Camera.open() gives the first back-facing camera, or null when there is none. A
        // RuntimeException, for a busy or unavailable camera, is also turned into null.
        camera = try { Camera.open() } catch (e: RuntimeException) { null }
        // The surface callback is registered only after the camera has opened, so surfaceCreated
        // binds the preview to an opened camera.
        if (camera == null) cancelar() else preview.holder.addCallback(this)
    }

    private fun fotografar() {
        if (camera == null || fotografando) return
        fotografando = true
        camera?.takePicture(null, null) { jpeg, _ ->
            val uri: Uri? = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
            // Without an output Uri there is nowhere to put the photo, so the capture ends as
            // cancelled.
            if (uri == null) return@takePicture cancelar()
            contentResolver.openOutputStream(uri)!!.use { it.write(jpeg) }
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun cancelar() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * setPreviewDisplay has to come before startPreview.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    override fun onDestroy() {
        // Releasing frees the camera for other apps, and nulling the field turns later camera
        // calls into no-ops.
        camera?.release()
        camera = null
        super.onDestroy()
    }
}
