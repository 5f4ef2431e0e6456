package br.linx.dmscore.model.assinaturaOs

/** The client's signature (Base64 image) of a service order, or its refusal to sign. */
data class GravarAssinaturaAtendimentoParametros(
    val Empresa: Int,
    val Revenda: Int,
    val NroAtendimento: Int?,
    val NroOs: Int,
    val Assinatura: String,
    val Recusada: Boolean
)
