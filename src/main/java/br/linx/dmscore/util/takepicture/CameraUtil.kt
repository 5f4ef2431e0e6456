package br.linx.dmscore.util.takepicture

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

object CameraUtil {

    /**
     * Takes a photo into [uri]; the result comes to [activity]'s onActivityResult under
     * [requestCode]. With [cameraDoAplicativo] (the "built-in camera" setting) the app's own
     * CameraActivity takes it, otherwise the device's camera app.
     */
    @JvmStatic
    fun takePicture(activity: Activity, uri: Uri, requestCode: Int, cameraDoAplicativo: Boolean) {
        val intent = if (cameraDoAplicativo) Intent(activity, CameraActivity::class.java)
        else Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        activity.startActivityForResult(intent, requestCode)
    }
}
