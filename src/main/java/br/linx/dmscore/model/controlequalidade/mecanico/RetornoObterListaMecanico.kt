package br.linx.dmscore.model.controlequalidade.mecanico

/** A mechanic of the branch; shown by name. */
data class RetornoObterListaMecanico(val id: Int? = null, val nome: String = "") {
    override fun toString() = nome
}
