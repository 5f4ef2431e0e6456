package br.linx.dmscore.api.model.consultaEstoque

/** A branch (company and dealer) whose stock the search covers. */
data class FiliaisEmpresaRevenda(val empresa: Int, val revenda: Int) {
    companion object {
        /**
         * Adds branch [codigoFilial] ("empresa.revenda", e.g. "1.2") to [filtro]'s branches, once.
         * Any other form throws IllegalArgumentException.
         */
        @JvmStatic
        fun createByFiliais(codigoFilial: String, filtro: Filtro) {
            val partes = codigoFilial.split(".")
            require(partes.size == 2) { "Filial inválida: $codigoFilial" }
            val filial = FiliaisEmpresaRevenda(partes[0].toInt(), partes[1].toInt())
            if (filial !in filtro.filiais) filtro.filiais.add(filial)
        }
    }
}
