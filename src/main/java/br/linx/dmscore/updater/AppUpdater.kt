package br.linx.dmscore.updater

/**
 * Reads the parts of the app's version name, "<build> <hash> <tag> <date>",
 * e.g. "20261109.1 106f1db74dcf2dac521f72bfbf86f3fe dvi 10/11/2026".
 */
object AppUpdater {
    @JvmStatic fun getBuild(versionName: String): String = versionName.split(" ")[0]
    @JvmStatic fun getHash(versionName: String): String = versionName.split(" ")[1]
    @JvmStatic fun getDate(versionName: String): String = versionName.split(" ").last()
}
