package br.linx.dmscore.model.checkin.buscarClienteCheckin

/**
 * Request of the clients with a CPF/CNPJ (digits only); [TipoCliente] is "F" (person) or "J"
 * (company) and [CodigoCliente] the client already on the screen, 0 for none.
 */
data class BuscarClienteCheckinParametros(val CgcCpf: String, val TipoCliente: String, val CodigoCliente: Int)

/** The clients found, possibly none. */
data class BuscarClienteCheckinResposta(val Cliente: List<Cliente> = ArrayList())
