package br.linx.dmscore.model.pps

/** The PPS parameters of a company and dealer, as the PPS service returns them. */
data class ParametrosPps(val urlGerenciador: String? = null)
