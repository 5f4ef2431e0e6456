package linx.lib.util.net;

import br.linx.dmscore.api.Api;
import br.linx.dmscore.api.ApiLinxDMS;
import linx.lib.model.PlanoRevisaoService;

/**
 * Retrofit access to the services at a full base address (e.g. "http://host:port/LinxDMS/"),
 * through the DMS Api (Gson, the user's headers).
 */
public class RetrofitConfig {

    private final Api api;

    public RetrofitConfig(String baseUrl) {
        this(new ApiLinxDMS(baseUrl, "/", false));
    }

    RetrofitConfig(Api api) {
        this.api = api;
    }

    public PlanoRevisaoService getPlanoRevisaoService() {
        return api.createService(PlanoRevisaoService.class);
    }
}
