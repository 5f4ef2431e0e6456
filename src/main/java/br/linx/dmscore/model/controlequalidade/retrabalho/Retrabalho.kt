package br.linx.dmscore.model.controlequalidade.retrabalho

data class ParametrosOpcoesMotivoRetrabalho(val empresa: Int = 0, val revenda: Int = 0)

/** A rework reason; shown by its description. */
data class RetornoOpcoesMotivoRetrabalho(val codigo: Int? = null, val descricao: String = "") {
    override fun toString() = descricao
}
