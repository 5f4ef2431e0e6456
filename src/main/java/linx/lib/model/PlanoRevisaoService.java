/*
 * Retrofit interface that POSTs a PlanoRevisaoFiltro body to the relative path "PpsVW" and decodes
 * the reply as RespostaPlanoRevisao.
 */
package linx.lib.model;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PlanoRevisaoService {
    @POST("PpsVW")
    public Call<RespostaPlanoRevisao> getPlanoRevisaoReposta(@Body PlanoRevisaoFiltro planoRevisaoFiltro);
}
