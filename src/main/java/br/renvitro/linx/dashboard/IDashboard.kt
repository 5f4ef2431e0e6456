/*
 * Contract pairing a filial string with a check of a bandeira.
 */
package br.renvitro.linx.dashboard

interface IDashboard {
    fun validaBandeira(bandeira: String): Boolean
    val filial: String
}
