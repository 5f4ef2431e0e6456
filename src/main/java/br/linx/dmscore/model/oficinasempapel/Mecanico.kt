/*
 * A mechanic by code and name; the defaults give a no-argument constructor.
 */
package br.linx.dmscore.model.oficinasempapel

data class Mecanico(val codMecanico: Int = 0, val nome: String = "")
