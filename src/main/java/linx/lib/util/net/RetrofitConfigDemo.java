package linx.lib.util.net;

import android.content.Context;

import br.linx.dmscore.api.ApiLinxDMSDemo;

/**
 * RetrofitConfig in demo mode: no request leaves the device; each is answered with the string
 * resource named after the last segment of its path (e.g. R.string.PpsVW).
 */
public class RetrofitConfigDemo extends RetrofitConfig {

    public RetrofitConfigDemo(String baseUrl, Context context) {
        super(new ApiLinxDMSDemo(baseUrl, "/", context, false));
    }
}
