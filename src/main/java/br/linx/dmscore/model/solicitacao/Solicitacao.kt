package br.linx.dmscore.model.solicitacao

/** A check-in request as the brand check reads it. */
data class Solicitacao(
    var DescricaoSolicitacao: String? = null,
    var TipoClassificacao: Int = 0,
    var CodigoTipoServico: String? = null,
    var Predeterminada: Boolean = false
)
