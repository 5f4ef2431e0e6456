/*
 * Immutable pair of non-null strings, Inicio and Quantidade, with no defaults.
 */
package br.linx.dmscore.model.fichaatendimento

data class IntervaloResultado(
        val Inicio: String,
        val Quantidade: String
)
