/*
 * Value holder of four nullable strings; an omitted argument gets its default rather than null.
 */
package br.linx.dmscore.model.fichaatendimento

data class Cliente(
        val CPFCNPJ: String? = "",
        val DDDTelefone: String? = "",
        val NomeCliente: String? = "",
        val Telefone: String? = ""
)
