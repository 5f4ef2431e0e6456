package br.linx.dmscore.model.oficina.checkin.cliente

/** Moves the vehicle of [Chassi] to the client [CodigoCliente] within a check-in. */
data class TrocarProprietarioVeiculoParametros(
    val Empresa: Int,
    val Revenda: Int,
    val CodigoCheckin: Int,
    val Proprietario: String,
    val Chassi: String,
    val CodigoCliente: Int
)
