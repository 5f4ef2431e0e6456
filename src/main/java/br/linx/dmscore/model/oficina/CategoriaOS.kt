package br.linx.dmscore.model.oficina

/** A service order category offered for a check-in's service types. */
data class CategoriaOS(val CategoriaOS: Int = 0, val DesCategoria: String? = null)

data class ListaCategoriaOSResposta(val ListaCategoriaOS: List<CategoriaOS> = ArrayList())
