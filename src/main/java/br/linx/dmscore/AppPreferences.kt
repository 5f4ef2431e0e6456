package br.linx.dmscore

import android.content.Context
import android.content.SharedPreferences
import br.linx.dmscore.model.pps.ParametrosPps

/**
 * Values the DMS core shares across the app: the logged-in user, the access token and the
 * monitor-SQL switches. Kept in the "dmscore" shared preferences once setup has been called.
 */
object AppPreferences {

    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun setup(context: Context) {
        prefs = context.getSharedPreferences("dmscore", Context.MODE_PRIVATE)
    }

    private fun get(key: String): String? = prefs?.getString(key, null)

    private fun put(key: String, value: Any?) {
        prefs?.edit()?.putString(key, value?.toString())?.apply()
    }

    @JvmStatic var app_version: String? get() = get("app_version"); set(v) = put("app_version", v)
    @JvmStatic var app_hash: String? get() = get("app_hash"); set(v) = put("app_hash", v)
    @JvmStatic var app_release_date: String? get() = get("app_release_date"); set(v) = put("app_release_date", v)
    @JvmStatic var username: String? get() = get("username"); set(v) = put("username", v)
    @JvmStatic var password: String? get() = get("password"); set(v) = put("password", v)
    @JvmStatic var cod_user: String? get() = get("cod_user"); set(v) = put("cod_user", v)
    @JvmStatic var token: String? get() = get("token"); set(v) = put("token", v)
    @JvmStatic var token_type: String? get() = get("token_type"); set(v) = put("token_type", v)
    @JvmStatic var expires_token_in: Int get() = get("expires_token_in")?.toInt() ?: 0; set(v) = put("expires_token_in", v)
    @JvmStatic var monitor_sql: Boolean? get() = get("monitor_sql")?.toBoolean() ?: false; set(v) = put("monitor_sql", v)
    @JvmStatic var report_log: Boolean? get() = get("report_log")?.toBoolean() ?: false; set(v) = put("report_log", v)

    /** The sequence of the monitor-SQL session; null until the server gives one after log-in. */
    @JvmStatic var id_seq_monitor_sql: Int? = null

    @JvmStatic var parametros_pps: ParametrosPps? = null
}
