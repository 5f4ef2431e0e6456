/*
 * Wraps the app's default SharedPreferences as typed getters and setters, each tied to one Set
 * constant that supplies both the key and the fallback value. Every read goes through get, which
 * looks the key up in the full preference map, so a value stored as a boolean or as a string comes
 * back as text. is then turns that text into a boolean. Writes go through the two put overloads,
 * one per stored type, and commit with apply. getBaseUrl combines the network settings, choosing
 * scheme, host and port from the HTTPS and FQDN flags.
 */
package linx.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import linx.lib.model.Filial;
import linx.lib.model.aprovacaoDescontosOs.UsuarioNotificacao;
import linx.lib.model.configuracao.Set;

/**
 * Le e grava as configuracoes do aplicativo nas SharedPreferences padrao, com as chaves e os
 * valores padrao de {@link Set}.
 */
public class PreferenceHelper {

    /**
     * Resolves the preferences on every call instead of caching them, so any Context works. The
     * default preferences are shared across the app, so all methods read and write the same store.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String get(Context context, Set set) {
        // Reading through getAll instead of getString avoids a ClassCastException when the key
        // holds a Boolean, whether written by the boolean put or by a settings screen. The Boolean
        // comes back as "true" or "false" through toString.
        Object value = prefs(context).getAll().get(set.key());
        // A key that was never written, or was removed, yields the Set's default value.
        return value == null ? set.defValue() : value.toString();
    }

    private static void put(Context context, Set set, String value) {
        // apply updates the in-memory store at once and writes to disk in the background, so a get
        // right after sees the new value. Under SharedPreferences rules, a null value works like
        // removing the key.
        prefs(context).edit().putString(set.key(), value).apply();
    }

    // As telas de configuracao gravam booleanos; aceita tambem o texto "true"/"false".
    private static boolean is(Context context, Set set) {
        // Only text equal to "true", ignoring case, gives true. Anything else, such as "1" or
        // "yes", reads as false.
        return Boolean.parseBoolean(get(context, set));
    }

    private static void put(Context context, Set set, boolean value) {
        // Stored as a real Boolean, which get later turns back into "true" or "false" text for is.
        prefs(context).edit().putBoolean(set.key(), value).apply();
    }

    // Rede

    public static boolean isNetHttps(Context context) { return is(context, Set.NET_HTTPS); }

    public static boolean isEnableFqdn(Context context) { return is(context, Set.NET_ENABLE_FQDN); }

    public static String getNetFqdn(Context context) { return get(context, Set.NET_FQDN); }

    /** O IP ou o FQDN do servidor, conforme a opcao de FQDN. */
    public static String getHost(Context context) {
        // With FQDN enabled, the IP setting is ignored even when the FQDN setting is empty.
        return isEnableFqdn(context) ? getNetFqdn(context) : get(context, Set.NET_IP);
    }

    /** A porta configurada; sem porta valida, a padrao do protocolo. */
    public static String getNetPort(Context context) {
        // The trim lets a port typed with stray spaces, such as " 8080 ", still pass the digit
        // check.
        String porta = get(context, Set.NET_PORT).trim();
        // Only a non-empty run of digits is accepted. Values such as "", "80a" or "-1" fall
        // through to the protocol default.
        if (porta.matches("\\d+")) return porta;
        // The fallback follows the HTTPS flag: the default value of Set.PORTA_443 when HTTPS is
        // on, otherwise that of Set.PORTA_80.
        return isNetHttps(context) ? Set.PORTA_443.defValue() : Set.PORTA_80.defValue();
    }

    /** "http(s)://host:porta", base dos servicos Retrofit. */
    public static String getBaseUrl(Context context) {
        return (isNetHttps(context) ? "https" : "http") + "://" + getHost(context) + ":" + getNetPort(context);
    }

    public static boolean isViewDemo(Context context) { return is(context, Set.VIEW_DEMO); }

    public static String getDevDms(Context context) { return get(context, Set.DEV_DMS); }

    public static void setDevDms(Context context, String dms) { put(context, Set.DEV_DMS, dms); }

    public static String getReportEmail(Context context) { return get(context, Set.REPORT_EMAIL); }

    public static boolean useBuildInCamera(Context context) { return is(context, Set.BUILD_IN_CAMERA); }

    // Login

    public static boolean isAutoLogin(Context context) { return is(context, Set.AUTO_LOGIN); }

    public static void setAutoLogin(Context context, boolean autoLogin) { put(context, Set.AUTO_LOGIN, autoLogin); }

    public static String getUsername(Context context) { return get(context, Set.USERNAME); }

    public static void setUsername(Context context, String username) { put(context, Set.USERNAME, username); }

    public static String getPassword(Context context) { return get(context, Set.PASSWORD); }

    public static void setPassword(Context context, String password) { put(context, Set.PASSWORD, password); }

    public static String getCodigoUsuarioLogado(Context context) { return get(context, Set.CODIGO_USUARIO_LOGADO); }

    public static void setCodigoUsuarioLogado(Context context, String codigo) { put(context, Set.CODIGO_USUARIO_LOGADO, codigo); }

    /** Guarda o usuario e a filial que o servico de notificacoes consulta. */
    public static void setUsuarioNotificacao(Context context, String codigoUsuario, Filial filial) {
        // The three values are written by separate apply calls. A read from another thread between
        // them can therefore see the new user with the previous branch. filial must not be null,
        // since its getters are called directly.
        put(context, Set.CODIGO_USUARIO, codigoUsuario);
        put(context, Set.CODIGO_FILIAL, filial.getCodigoFilial());
        put(context, Set.BANDEIRA, filial.getBandeira());
    }

    public static UsuarioNotificacao getUsuarioNotificacao(Context context) {
        // Rebuilds the pair from the keys that setUsuarioNotificacao writes. A key never written
        // gives that Set's default, so the object is always created but its fields may hold
        // defaults.
        return new UsuarioNotificacao(get(context, Set.CODIGO_USUARIO),
                new Filial(get(context, Set.CODIGO_FILIAL), get(context, Set.BANDEIRA)));
    }

    // Checkin

    public static String getCodigoCheckin(Context context) { return get(context, Set.CODIGO_CHECKIN); }

    public static void setCodigoCheckin(Context context, String codigo) { put(context, Set.CODIGO_CHECKIN, codigo); }

    public static String getCodigoModeloVeiculo(Context context) { return get(context, Set.CHECKIN_CODIGO_MODELO_VEICULO); }

    public static void setCodigoModeloVeiculo(Context context, String codigo) { put(context, Set.CHECKIN_CODIGO_MODELO_VEICULO, codigo); }

    public static void setDescricaoModeloVeiculo(Context context, String descricao) { put(context, Set.CHECKIN_DESCRICAO_MODELO_VEICULO, descricao); }

    public static String getPacotesCheckin(Context context) { return get(context, Set.CHECKIN_PACOTES); }

    public static void setPacotesCheckin(Context context, String pacotes) { put(context, Set.CHECKIN_PACOTES, pacotes); }

    public static boolean isExcluirCheckin(Context context) { return is(context, Set.EXCLUIR_CHECKIN); }

    public static void setExcluirCheckin(Context context, boolean excluir) { put(context, Set.EXCLUIR_CHECKIN, excluir); }

    public static String getCarregarCamposCheckinResponse(Context context) { return get(context, Set.CARREGAR_CAMPOS_CHECKIN_RESPONSE); }

    /**
     * Holds a whole response text as one string preference, stored and returned verbatim with no
     * parsing here.
     */
    public static void setCarregarCamposCheckinResponse(Context context, String response) { put(context, Set.CARREGAR_CAMPOS_CHECKIN_RESPONSE, response); }

    public static String getAgendamentoPassante(Context context) { return get(context, Set.CHECKIN_AGENDAMENTO_PASSANTE); }

    public static void setAgendamentoPassante(Context context, String json) { put(context, Set.CHECKIN_AGENDAMENTO_PASSANTE, json); }

    // Consulta de estoque

    public static boolean isAtualizarBusca(Context context) { return is(context, Set.ATUALIZAR_BUSCA); }

    public static void setAtualizarBusca(Context context, boolean atualizar) { put(context, Set.ATUALIZAR_BUSCA, atualizar); }

    public static String getDescricaoModeloVeiculoConsultaEstoque(Context context) { return get(context, Set.CONSULTA_ESTOQUE_MODELO_VEICULO); }

    public static void setDescricaoModeloVeiculoConsultaEstoque(Context context, String descricao) { put(context, Set.CONSULTA_ESTOQUE_MODELO_VEICULO, descricao); }

    public static String getPosicaoVeiculoNovoUsado(Context context) { return get(context, Set.POSICAO_VEICULO_NOVO_USADO); }

    /**
     * The Posicao values are stored as strings and returned unchanged. This class does not check
     * that they are numbers.
     */
    public static void setPosicaoVeiculoNovoUsado(Context context, String posicao) { put(context, Set.POSICAO_VEICULO_NOVO_USADO, posicao); }

    public static String getPosicaoOrdenacaoVeiculoNovo(Context context) { return get(context, Set.POSICAO_ORDENACAO_VEICULO_NOVO); }

    public static void setPosicaoOrdenacaoVeiculoNovo(Context context, String posicao) { put(context, Set.POSICAO_ORDENACAO_VEICULO_NOVO, posicao); }

    public static String getPosicaoOrdenacaoVeiculoUsado(Context context) { return get(context, Set.POSICAO_ORDENACAO_VEICULO_USADO); }

    public static void setPosicaoOrdenacaoVeiculoUsado(Context context, String posicao) { put(context, Set.POSICAO_ORDENACAO_VEICULO_USADO, posicao); }

    public static String getPosicaoBandeiraVeiculo(Context context) { return get(context, Set.POSICAO_BANDEIRA_VEICULO); }

    public static void setPosicaoBandeiraVeiculo(Context context, String posicao) { put(context, Set.POSICAO_BANDEIRA_VEICULO, posicao); }

    public static String getPosicaoFamiliaVeiculo(Context context) { return get(context, Set.POSICAO_FAMILIA_VEICULO); }

    public static void setPosicaoFamiliaVeiculo(Context context, String posicao) { put(context, Set.POSICAO_FAMILIA_VEICULO, posicao); }

    public static String getPosicaoPrecoVeiculo(Context context) { return get(context, Set.POSICAO_PRECO_VEICULO); }

    public static void setPosicaoPrecoVeiculo(Context context, String posicao) { put(context, Set.POSICAO_PRECO_VEICULO, posicao); }

    public static String getPosicaoCombustivelVeiculoNovo(Context context) { return get(context, Set.POSICAO_COMBUSTIVEL_VEICULO_NOVO); }

    public static void setPosicaoCombustivelVeiculoNovo(Context context, String posicao) { put(context, Set.POSICAO_COMBUSTIVEL_VEICULO_NOVO, posicao); }

    public static String getPosicaoCombustivelVeiculoUsado(Context context) { return get(context, Set.POSICAO_COMBUSTIVEL_VEICULO_USADO); }

    public static void setPosicaoCombustivelVeiculoUsado(Context context, String posicao) { put(context, Set.POSICAO_COMBUSTIVEL_VEICULO_USADO, posicao); }

    public static String getPosicaoQuilometragemVeiculo(Context context) { return get(context, Set.POSICAO_QUILOMETRAGEM_VEICULO); }

    public static void setPosicaoQuilometragemVeiculo(Context context, String posicao) { put(context, Set.POSICAO_QUILOMETRAGEM_VEICULO, posicao); }

    public static String getDisponibilidadesMarcadas(Context context) { return get(context, Set.DISPONIBILIDADES_MARCADAS); }

    /**
     * The Marcadas values are opaque strings to this class: whatever encoding the caller uses for
     * the marked items is stored and returned as is.
     */
    public static void setDisponibilidadesMarcadas(Context context, String marcadas) { put(context, Set.DISPONIBILIDADES_MARCADAS, marcadas); }

    public static String getSituacoesVeiculoMarcadas(Context context) { return get(context, Set.SITUACOES_VEICULO_MARCADAS); }

    public static void setSituacoesVeiculoMarcadas(Context context, String marcadas) { put(context, Set.SITUACOES_VEICULO_MARCADAS, marcadas); }

    public static String getFiliaisMarcadas(Context context) { return get(context, Set.FILIAIS_MARCADAS); }

    public static void setFiliaisMarcadas(Context context, String marcadas) { put(context, Set.FILIAIS_MARCADAS, marcadas); }
}
