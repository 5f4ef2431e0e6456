package br.linx.dmscore.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * The DMS services in demo mode: no request leaves the device. Each is answered with the text of
 * the string resource named after the last segment of its path (as HttpRequest does for the
 * operations), e.g. "/LinxDms/token" with R.string.token.
 */
class ApiLinxDMSDemo(baseUrl: String, path: String, context: Context, log: Boolean) :
    Api(baseUrl, path, log, DemoReply(context))

private class DemoReply(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val name = request.url().pathSegments().last()
        val text = context.getString(context.resources.getIdentifier(name, "string", context.packageName))
        return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(MediaType.get("application/json"), text))
            .build()
    }
}
