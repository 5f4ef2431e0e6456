/*
 * Immutable value holder that combines a Cliente filter, an IntervaloResultado and three required
 * scalar fields.
 */
package br.linx.dmscore.model.fichaatendimento

data class BuscaFichaAtendimento(
        val Bandeira: String,
        val Cliente: Cliente,
        val Empresa: Int,
        val IntervaloResultado: IntervaloResultado,
        val Revenda: Int
)
