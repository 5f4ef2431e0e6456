/*
 * Customer value holder in the response package. Unlike the request-side Cliente, every field is
 * non-null and has no default, and NroNegocio is the only Int.
 */
package br.linx.dmscore.model.fichaatendimento.response

data class Cliente(
        val CPFCNPJ: String,
        val Celular: String,
        val Cidade: String,
        val ClienteMarca: String,
        val CodigoCliente: String,
        val Consultor: String,
        val DDDCelular: String,
        val DDDTelefone: String,
        val Email: String,
        val Endereco: String,
        val Estado: String,
        val NomeCliente: String,
        val NroNegocio: Int,
        val Ramal: String,
        val Sexo: String,
        val Telefone: String,
        val TelefoneComercial: String
)
