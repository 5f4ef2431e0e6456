/*
 * Builds the Retrofit client used to call the report services and declares their endpoints.
 * getRetrofitInstance reads the base URL from preferences on every call and reuses one static
 * Retrofit until that URL changes. When it changes, a new instance is built with Gson conversion
 * and the OkHttp client from getClient. Callers create a RequestsGraficosInterface from the
 * returned instance; all endpoints but one post a FiltroGraficos as the JSON body.
 */
package br.renvitro.linx.relatorio;

import android.content.Context;

import java.util.List;
import java.util.concurrent.TimeUnit;

import linx.lib.model.relatorio.ConsultorFiltro;
import linx.lib.model.relatorio.ConversaoPorLembreteNovaPassagem;
import linx.lib.model.relatorio.ConversaoPorRevisao;
import linx.lib.model.relatorio.ConversaoPorTempo;
import linx.lib.model.relatorio.ConversaoPorTipoCampanha;
import linx.lib.model.relatorio.FiltroGraficos;
import linx.lib.model.relatorio.HistoricoPerformance;
import linx.lib.model.relatorio.HistoricoTaxaConversao;
import linx.lib.model.relatorio.MotivosNaoCompra;
import linx.lib.model.relatorio.ObterFaturamentoResposta;
import linx.lib.model.relatorio.ObterPassagemResposta;
import linx.lib.model.relatorio.PecasNaoVendidasQuantidade;
import linx.lib.model.relatorio.PecasNaoVendidasTop3;
import linx.lib.util.PreferenceHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class RequestsGraficos {
    /**
     * Shared by all callers and replaced only together with BASE_URL, so the two always describe
     * the same server.
     */
    private static Retrofit retrofit;
    private static String BASE_URL;
    public static Retrofit getRetrofitInstance(Context context) {
        String url = PreferenceHelper.getBaseUrl(context);
        // Rebuilds when nothing is cached yet or the stored URL differs, for example after the
        // server address changes in preferences; an unchanged URL reuses the existing instance and
        // its client.
        if (retrofit == null || !url.equals(BASE_URL)) {
            BASE_URL = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClient())
                    .build();
        }
        return retrofit;
    }

    /**
     * Builds a new client on each call; it is invoked only when getRetrofitInstance rebuilds.
     */
    private static OkHttpClient getClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full request and response bodies of every call.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order added, so the logger sees each request after the JSON
        // headers are attached. The 60 second call timeout bounds the whole call, including
        // redirects and retries.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    request = request.newBuilder()
                            .addHeader("Content-Type", "application/json;charset=UTF-8")
                            .addHeader("Accept", "application/json")
                            .build();
                    return chain.proceed(request);
                })
                .addInterceptor(logging)
                .build();
        return client;
    }

    /**
     * Paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path segment the base URL carries.
     */
    public interface RequestsGraficosInterface {
        @POST("/LinxDMS/Mobile/ObterTaxaConversao")
        Call<Float> graficoTaxaConversaoPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterConversaoPorRevisao")
        Call<List<ConversaoPorRevisao>> graficoConversaoRevisaoPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterHistoricoTaxaConversao")
        Call<List<HistoricoTaxaConversao>> graficoHistoricoTaxaConversaoPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterFaturamento")
        Call<ObterFaturamentoResposta> graficoFaturamentoPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterPassagem")
        Call<ObterPassagemResposta> graficoPassagemPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterHistoricoPerformance")
        Call<List<HistoricoPerformance>> graficoHistoricoPerformancePost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterPecasNaoVendidasTop3")
        Call<List<PecasNaoVendidasTop3>> graficoPecasNaoVendidasTop3Post(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterPecasNaoVendidas")
        Call<List<PecasNaoVendidasQuantidade>> listaPecasNaoVendidasPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterConversaoTempo")
        Call<List<ConversaoPorTempo>> obterConversaoTempo(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterConversaoTipoCampanhaTop5")
        Call<List<ConversaoPorTipoCampanha>> obterConversaoTipoCampanhaTop5(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterConversaoLembreteNovaPassagem")
        Call<List<ConversaoPorLembreteNovaPassagem>> obterConversaoLembreteNovaPassagem(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterMotivosNaoCompra")
        Call<List<MotivosNaoCompra>> graficoMotivosNaoCompraPost(@Body FiltroGraficos filtroGraficos);

        @POST("/LinxDMS/Mobile/ObterMotivosNaoCompraPorCategoria")
        Call<List<MotivosNaoCompra>> graficoMotivosNaoCompraCategoriaPost(@Body FiltroGraficos filtroGraficos);

        /**
         * The only GET; empresa and revenda are substituted into the path and URL-encoded by
         * Retrofit.
         */
        @GET("/LinxDMS/Mobile/ObterConsultores/{empresa}/{revenda}")
        Call<List<ConsultorFiltro>> obterConsultoresGet(@Path("empresa") String empresa, @Path("revenda") String revenda);
    }
}
