package br.linx.dmscore.model.payhub.inicializabalcao

/** The order (and who opens it, from which origin) a Payhub counter session pays. */
data class DadosIdentificacaoAtendimento(
    val CodigoOs: String,
    val Empresa: Int,
    val Revenda: Int,
    val CodigoUsuario: String?,
    val Origem: Int
)

/** Opens a Payhub counter session for a payer (TipoServico) of an order, as the user given. */
data class InicializaBalcaoParametros(
    val DadosIdentificacaoAtendimento: DadosIdentificacaoAtendimento,
    val Usuario: String?,
    val Senha: String?,
    val TipoServico: String?
)

/** The session's token, which the Payhub page is opened with. */
data class InicializaBalcaoResposta(val Token: String)
