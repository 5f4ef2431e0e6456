package br.linx.dmscore.model.cliente

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente

/** Saves a client: [Modo] "I" includes it, "A" alters it; the reply gives its code. */
data class ManterDadosClienteChamada(
    val CodigoUsuario: Int,
    val Modo: String,
    val Cliente: Cliente,
    val Empresa: Int,
    val Revenda: Int,
    val Bandeira: String
)

data class ManterDadosClienteResposta(val CodigoCliente: Int = 0)
