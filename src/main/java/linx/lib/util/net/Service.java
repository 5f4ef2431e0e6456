/*
 * Maps each remote service and each operation on it to a URL path fragment, and builds the full
 * request path from them. Each Service holds its own fragment and prefixes it with "/Services" in
 * path(). Each Operation holds a Service plus its own fragment, and its path() joins the two. Both
 * enums also index their constants by fragment in a static map, so fromString turns a fragment
 * back into a constant. The maps are filled once, when each enum class initializes, and are only
 * read afterwards.
 */
package linx.lib.util.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumera os possíveis serviços/operações que podem ser executadas, e também
 * contém o caminho associado a cada um deles.
 *
 */
public enum Service {
    // ==================================================
    // Services
    LINX_DMS_WEB("LINX_DMS_WEB"),
    LINX_DMS_MOBILE("/LinxDMSMobile.dll"),
    FICHA_ATENDIMENTO("/FichaAtendimento.dll"),
    CONSULTA_ESTOQUE("/ConsultaEstoque.dll"),
    AVALIACAO_SEMINOVO("/AvaliacaoSeminovo.dll"),
    RELATORIOS("/Relatorios.dll"),
    CHECKIN_OFICINA("/CheckinOficina.dll"),
    VALORIZACAO_OS("/ValorizacaoOs.dll"),
    APROVACAO_PROPOSTA("/AprovacaoProposta.dll"),
    APROVACAO_DESCONTO_OS("/AprovacaoDescontoOs.dll"),
    /**
     * Unlike the ".dll" fragments above, these start with "/LinxDMS", yet path() still prefixes
     * "/Services". For example, CONTROLE_QUALIDADE gives
     * "/Services/LinxDMS/Oficina/OfiControleDeQualidade".
     */
    CONSULTA_PECA_GERENCIAL("/LinxDMS/ConsultaPecaGerencial"),
    POLITICA_PRECO("/LinxDMS/ConsultaPecaGerencial/PoliticaPreco"),
    CONTROLE_QUALIDADE("/LinxDMS/Oficina/OfiControleDeQualidade"),

    ALERTA_PROSPECT("/LinxDMS/Mobile/ObterAlertaCheckin"),
    GRAFICO_TAXA_CONVERSAO("/LinxDMS/Mobile/ObterTaxaConversao"),
    GRAFICO_FATURAMENTO("/LinxDMS/Mobile/ObterFaturamento"),
    GRAFICO_PASSAGEM("/LinxDMS/Mobile/ObterPassagem"),
    GRAFICO_HISTORICO_TAXA_CONVERSAO("/LinxDMS/Mobile/ObterHistoricoTaxaConversao"),
    GRAFICO_HISTORICO_PERFORMANCE("/LinxDMS/Mobile/ObterHistoricoPerformance"),
    GRAFICO_MOTIVOS_NAO_COMPRA("/LinxDMS/Mobile/ObterMotivosNaoCompra"),
    GRAFICO_MOTIVOS_NAO_COMPRA_CATEGORIA("/LinxDMS/Mobile/ObterMotivosNaoCompraPorCategoria"),
    GRAFICO_PECAS_NAO_VENDIADAS("/LinxDMS/Mobile/ObterPecasNaoVendidasTop3"),
    GRAFICO_CONVERSAO_REVISAO("/LinxDMS/Mobile/ObterConversaoPorRevisao"),
    OBTER_CONSULTORES("/LinxDMS/Mobile/ObterConsultores"),
    OBTER_PECAS_NAO_VENDIDAS("/LinxDMS/Mobile/ObterPecasNaoVendidas"),

    /**
     * Shares its fragment with RELATORIOS, so both give "/Services/Relatorios.dll" from path().
     * Because values() lists IMPRIME_OS after RELATORIOS, its map entry replaces the earlier one,
     * and fromString("/Relatorios.dll") returns IMPRIME_OS.
     */
    IMPRIME_OS("/Relatorios.dll"),
    // Apk Keeper
    APK_KEEPER("/versao")
    ;

    /**
     * Prefix that path() puts before the constant's fragment; Operation.path() uses it for every
     * service except LINX_DMS_WEB.
     */
    public static final String DISPLAY_NAME = "/Services";
    /**
     * Returned on its own by pathDMS; Operation.path() uses it as the base for operations of
     * LINX_DMS_WEB.
     */
    public static final String DISPLAY_NAME_DMS = "/LinxDMS";
    /**
     * Keyed by each constant's fragment, which is what toString returns, not by its enum name.
     */
    private static final Map<String, Service> stringToEnum = new HashMap<String, Service>();
    private final String path;

    static {
        // Static initializers run in textual order, so this loop sees every constant already built
        // and stringToEnum already assigned; placed above the map's declaration it would hit a
        // null map. Enum constructors can't reach this non-constant static field, which is why the
        // map is filled here.
        for (Service service : Service.values())
            stringToEnum.put(service.toString(), service);
    }

    private Service(final String path) {
        this.path = path;
    }

    /**
     * Returns the raw fragment rather than the constant name, so name() is needed to get
     * "FICHA_ATENDIMENTO". The map keys and Operation.path() both rely on this.
     */
    public String toString() {
        return path;
    }

    /**
     * Exact, case-sensitive match on the fragment. For example, "/FichaAtendimento.dll" gives
     * FICHA_ATENDIMENTO, while "FICHA_ATENDIMENTO", an unknown fragment or null gives null.
     */
    public static Service fromString(final String identifier) {
        return stringToEnum.get(identifier);
    }

    /**
     * For example, FICHA_ATENDIMENTO gives "/Services/FichaAtendimento.dll". LINX_DMS_WEB would
     * give "/Services/LINX_DMS_WEB", which Operation.path() avoids by calling pathDMS for that
     * service.
     */
    public String path() {
        return DISPLAY_NAME + path;
    }

    /**
     * Ignores the constant's own fragment and returns "/LinxDMS" for every constant.
     */
    public String pathDMS() {
        return DISPLAY_NAME_DMS + "";
    }

    // ==================================================
    // Operations
    public enum Operation {

        /**
         * Each constant pairs the Service whose path comes first with the fragment appended after
         * it; many constants point at the same Service.
         */
        EFETUAR_LOGIN(Service.LINX_DMS_MOBILE, "/efetuarLogin"),
        MANTER_FOTO_VEICULO(Service.LINX_DMS_MOBILE, "/manterFotoVeiculo"),
        PAREAR_DISPOSITIVO(Service.LINX_DMS_MOBILE, "/parearDispositivo"),
        RECUPERAR_FOTO_VEICULO(Service.LINX_DMS_WEB, "/Mobile/Foto"),
        BUSCA_VERSAO(Service.LINX_DMS_MOBILE, "/buscaVersao"),
        BUSCA_VERSAO_BD(Service.LINX_DMS_MOBILE, "/BuscaVersao"),

        BUSCAR_ATENDIMENTO_ABERTO(Service.FICHA_ATENDIMENTO, "/buscarAtendimentoAberto"),
        BUSCAR_CLIENTES(Service.FICHA_ATENDIMENTO, "/buscarClientes"),
        CARREGAR_CAMPOS_FICHA_ATENDIMENTO(Service.FICHA_ATENDIMENTO, "/carregarCamposFichaAtendimento"),
        CARREGAR_STATUS_CONSULTOR_VENDA(Service.FICHA_ATENDIMENTO, "/carregarStatusConsultorVenda"),
        MANTER_FICHA_ATENDIMENTO(Service.FICHA_ATENDIMENTO, "/manterFichaAtendimento"),
        CARREGAR_LEADS_MOBILE(Service.FICHA_ATENDIMENTO, "/carregarLeadsMobile"),
        GERAR_FICHA_POR_LEAD_MOBILE(Service.FICHA_ATENDIMENTO, "/gerarFichaPorLeadMobile"),
        CARREGAR_MODELOS_LEAD(Service.FICHA_ATENDIMENTO, "/carregarModelosLead"),
        CARREGAR_CORES_EXTERNAS_LEAD(Service.FICHA_ATENDIMENTO, "/carregarCoresExternasLead"),
        CARREGAR_CORES_INTERNAS_LEAD(Service.FICHA_ATENDIMENTO, "/carregarCoresInternasLead"),
        CARREGAR_ULTIMA_ATUALIZACAO_LEAD(Service.FICHA_ATENDIMENTO, "/carregarUltimaAtualizacaoLead"),
        ATUALIZAR_LEADS_MOBILE(Service.FICHA_ATENDIMENTO, "/atualizarLeadsMobile"),
        VERIFICAR_CADASTRO_CLIENTE_LEAD(Service.FICHA_ATENDIMENTO, "/verificarCadastroClienteLead"),
        VERIFICAR_MIDIA_ATRACAO(Service.FICHA_ATENDIMENTO, "/carregarCodigoMidiaAtracao"),
        CARREGAR_MODELO_POR_MARCA(Service.FICHA_ATENDIMENTO, "/carregarModeloPorMarca"),


        BUSCAR_VEICULOS(Service.CONSULTA_ESTOQUE, "/buscarVeiculos"),
        CARREGAR_FILTROS_CONSULTA_ESTOQUE(Service.CONSULTA_ESTOQUE, "/carregarFiltrosConsultaEstoque"),
        MANTER_RESERVA_VEICULO(Service.CONSULTA_ESTOQUE, "/manterReservaVeiculo"),

        BUSCAR_AVALIACAO_SEMINOVO(Service.AVALIACAO_SEMINOVO, "/buscarAvaliacaoSeminovo"),
        CARREGAR_CAMPOS_AVALIACAO_SEMINOVO(Service.AVALIACAO_SEMINOVO, "/carregarCamposAvaliacaoSeminovo"),
        CARREGAR_REPAROS_AVALIACAO_SEMINOVO(Service.AVALIACAO_SEMINOVO, "/carregarReparosAvaliacaoSeminovo"),
        MANTER_AVALIACAO_SEMINOVO(Service.AVALIACAO_SEMINOVO, "/manterAvaliacaoSeminovo"),
        MANTER_REPARO_VEICULO(Service.AVALIACAO_SEMINOVO, "/manterReparoVeiculo"),
        CARREGAR_CAMPOS_PEDIDO_AVALIACAO(Service.AVALIACAO_SEMINOVO, "/carregarCamposPedidoAvaliacao"),
        BUSCAR_MODELOS_MARCA(Service.AVALIACAO_SEMINOVO, "/buscarModelosMarca"),
        MANTER_PEDIDO_AVALIACAO(Service.AVALIACAO_SEMINOVO, "/manterPedidoAvaliacaoSeminovo"),
        EXCLUIR_PEDIDO_AVALIACAO(Service.AVALIACAO_SEMINOVO, "/excluirPedidoAvaliacaoSeminovo"),
        VERIFICA_AVALIACAO_FABRICA_TOYOTA(Service.AVALIACAO_SEMINOVO, "/verificarAvaliacaoFabricaToyota"),
        BUSCAR_CODIGO_ICARROS(Service.AVALIACAO_SEMINOVO, "/buscarCodigoIcarros"),
        BUSCAR_COTACAO_ICARROS(Service.AVALIACAO_SEMINOVO, "/buscarCotacaoIcarros"),

        GERAR_RELATORIO(Service.RELATORIOS, "/gerarRelatorio"),

        BUSCAR_MODELOS_VEICULO_CHECKIN(Service.CHECKIN_OFICINA, "/buscarModelosVeiculo"),
        BUSCAR_PRISMAS_CHECKIN(Service.CHECKIN_OFICINA, "/buscarPrismas"),
        BUSCAR_PACOTES_CHECKIN(Service.CHECKIN_OFICINA, "/buscarPacotesVW"),
        BUSCAR_SERVICOS_CHECKIN(Service.CHECKIN_OFICINA, "/buscarServicos"),
        CARREGAR_AGENDAS(Service.CHECKIN_OFICINA, "/carregarAgendas"),
        MANTER_CHECKIN(Service.CHECKIN_OFICINA, "/manterCheckinVw"),
        /**
         * Still resolves through fromString and path() like any other constant; the annotation
         * only makes uses warn at compile time.
         */
        @Deprecated
        CARREGAR_CHECKINS_PASSANTES(Service.CHECKIN_OFICINA, "/carregarCheckinsPassantes"),
        CARREGAR_CONSULTORES_POS_VENDA(Service.CHECKIN_OFICINA, "/carregarConsultoresPosVenda"),
        CARREGAR_CHECKIN(Service.CHECKIN_OFICINA, "/carregarCheckinVw"),
        CARREGAR_CAMPOS_CHECKIN(Service.CHECKIN_OFICINA, "/carregarCamposCheckinVw"),
        EXCLUIR_CHECKIN(Service.CHECKIN_OFICINA, "/excluirCheckinVW"),
        MANTER_DADOS_CLIENTE(Service.CHECKIN_OFICINA, "/manterDadosCliente"),
        BUSCAR_CLIENTE_CHECKIN(Service.CHECKIN_OFICINA, "/buscarClienteCheckin"),
        EXCLUIR_SOLICITACAO(Service.CHECKIN_OFICINA, "/excluirSolicitacao"),
        CARREGAR_REGRAS_ITENS_CHECKIN(Service.CHECKIN_OFICINA, "/carregarRegrasItensCheckin"),
        BUSCAR_VEICULO(Service.CHECKIN_OFICINA, "/buscarVeiculo"),
        BUSCAR_CEP(Service.CHECKIN_OFICINA, "/buscarCep"),
        MANTER_PDF_CHECKIN(Service.CHECKIN_OFICINA, "/manterPdfCheckin"),
        MANTER_DADOS_VEICULO(Service.CHECKIN_OFICINA, "/manterDadosVeiculo"),
        TROCAR_PROPRIETARIO_VEICULO(Service.CHECKIN_OFICINA, "/trocarProprietarioVeiculo"),
        RECUPERAR_PDF(Service.CHECKIN_OFICINA, "/recuperarpdf"),
        LISTA_CATEGORIA_OS(Service.CHECKIN_OFICINA, "/listaCategoriaOS"),
        MANTER_EVIDENCIA_CHECKIN(Service.CHECKIN_OFICINA, "/manterEvidenciaCheckin"),


        GERAR_OS(Service.CHECKIN_OFICINA, "/gravaOS"),

        BUSCAR_OS(Service.VALORIZACAO_OS, "/buscarOs"),
        CARREGAR_OS(Service.VALORIZACAO_OS, "/carregarOs"),
        BUSCA_PAGAMENTO_PAYHUB(Service.VALORIZACAO_OS, "/BuscaPagamentoPayHub"),

        CARREGAR_PROPOSTAS(Service.APROVACAO_PROPOSTA, "/carregarPropostas"),
        APROVAR_REJEITAR_PROPOSTA(Service.APROVACAO_PROPOSTA, "/aprovarRejeitarProposta"),

        BUSCAR_DESCONTOS_OS(Service.APROVACAO_DESCONTO_OS, "/buscarDescontosOs"),
        BUSCAR_ITENS_DESCONTOS_OS(Service.APROVACAO_DESCONTO_OS, "/buscarItensDescontoOs"),
        APROVAR_ITENS_DESCONTOS_OS(Service.VALORIZACAO_OS, "/aprovarRejeitarDesconto"),

        CARREGAR_OS_ENCERRAR(Service.VALORIZACAO_OS, "/carregarOsEncerrar"),
        BUSCAR_FORMAS_PGTO(Service.VALORIZACAO_OS, "/buscarFormasPagamento"),
        CALCULAR_LIMPAR_DESCONTO(Service.VALORIZACAO_OS, "/calcularLimparDesconto"),
        BUSCAR_DESCONTOS_PENDENTES(Service.VALORIZACAO_OS, "/buscarDescontosPendentes"),
        SOLICITAR_APROVACAO_DESCONTO(Service.VALORIZACAO_OS, "/solicitarAprovacaoDesconto"),
        VERIFICAR_STATUS_APROVACAO(Service.VALORIZACAO_OS, "/verificarStatusAprovacao"),
        BUSCAR_USUARIOS_APROVACAO(Service.VALORIZACAO_OS, "/buscarUsuariosAprovacao"),
        ENCERRAR_OS(Service.VALORIZACAO_OS, "/encerrarOs"),
        BUSCAR_FONTES_PAGADORAS(Service.VALORIZACAO_OS, "/buscarFontesPagadoras"),
        SELECIONAR_FORMA_PAGAMENTO(Service.VALORIZACAO_OS, "/selecionarFormaPagamento"),
        REMOVER_FORMA_PAGAMENTO(Service.VALORIZACAO_OS, "/removerFormaPagamento"),
        FORMA_PAGAMENTO_ACAO(Service.VALORIZACAO_OS, "/formaPagamentoAcao"),
        TROCAR_TRANSACAO_OS(Service.VALORIZACAO_OS, "/trocarTransacaoOs"),
        BUSCAR_TRANSACOES(Service.VALORIZACAO_OS, "/buscarTransacoes"),
        TROCAR_CLIENTE(Service.VALORIZACAO_OS, "/trocarCliente"),
        CALCULAR_RENTABILIDADE(Service.VALORIZACAO_OS, "/calcularRentabilidade"),
        /**
         * APK_KEEPER's fragment is already "/versao", so the full path becomes
         * "/Services/versao/versao/verificarVersaoApk".
         */
        VERIFICAR_VERSAO_APK(Service.APK_KEEPER, "/versao/verificarVersaoApk"),
        BUSCAR_CONDICAO_PAGTO_REINF(Service.VALORIZACAO_OS, "/buscaCondPagtoREINF"),

        //Controle de Qualidade
        BUSCAR_OS_CQ(Service.CONTROLE_QUALIDADE, "/ObterListaOSControleQualidade"),

        /**
         * Resolves to "/Services/Relatorios.dll/ImpressaoOS", the same base that GERAR_RELATORIO
         * gets through RELATORIOS.
         */
        IMPRESSAO_OS(Service.IMPRIME_OS, "/ImpressaoOS")
        ;

        /**
         * Separate from Service's map. Keys are operation fragments such as "/buscarOs", and a
         * later constant with the same fragment would replace an earlier one.
         */
        private static final Map<String, Operation> stringToEnum = new HashMap<String, Operation>();
        private final Service service;
        private final String path;

        static {
            // Filled once during class initialization, after every constant is built and the map
            // field is assigned.
            for (Operation operation : Operation.values())
                stringToEnum.put(operation.toString(), operation);
        }

        private Operation(final Service service, final String path) {
            this.service = service;
            this.path = path;
        }

        public String toString() {
            return path;
        }

        /**
         * Returns null for a fragment that no operation uses; the full string from path() is not a
         * valid key.
         */
        public static Operation fromString(final String identifier) {
            return stringToEnum.get(identifier);
        }

        public String path() {
            StringBuilder builder = new StringBuilder();
            // This is a reference comparison. For LINX_DMS_WEB both sides are the same
            // compile-time constant literal, so that service takes pathDMS and each other service
            // takes path(). For example, RECUPERAR_FOTO_VEICULO gives "/LinxDMS/Mobile/Foto", and
            // MANTER_FICHA_ATENDIMENTO gives
            // "/Services/FichaAtendimento.dll/manterFichaAtendimento".
            if(service.toString() != "LINX_DMS_WEB"){ builder.append(service.path()); } else{ builder.append(service.pathDMS());}
            return builder.append(path).toString();
        }
    }
}
