package br.linx.dmscore.model.checkin.buscarCep

/** Request of the address of a CEP (digits only). */
data class BuscarCepClienteCheckinParametros(val Cep: String)

/** The address of a CEP, to fill the client's form. */
data class BuscarCepClienteCheckinResposta(
    val Cidade: String? = null,
    val Estado: String? = null,
    val TipoVia: String? = null,
    val Endereco: String? = null,
    val Bairro: String? = null
)
