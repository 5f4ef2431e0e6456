package br.linx.dmscore.api

import br.linx.dmscore.AppPreferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit access to the DMS services at [baseUrl] + [path] (e.g. "http://host:port" + "/LinxDms/"),
 * JSON through Gson and replies as RxJava2 Observables. Every request carries the headers that
 * HttpRequest sends; [log] logs requests and replies. [interceptors] run after those.
 * Throws IllegalArgumentException when the address is not a valid http(s) URL.
 */
abstract class Api(baseUrl: String, path: String, log: Boolean, vararg interceptors: Interceptor) {

    private val retrofit: Retrofit

    init {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            AppPreferences.token?.let { request.header("Authorization", "${AppPreferences.token_type} $it") }
            AppPreferences.cod_user?.let { request.header("CodUser", it) }
            AppPreferences.id_seq_monitor_sql?.let {
                request.header("Monitor", AppPreferences.monitor_sql.toString())
                request.header("IdSeq", it.toString())
            }
            chain.proceed(request.build())
        }
        if (log) client.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        interceptors.forEach { client.addInterceptor(it) }
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + path)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
