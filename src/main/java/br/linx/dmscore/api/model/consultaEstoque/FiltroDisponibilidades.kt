package br.linx.dmscore.api.model.consultaEstoque

/** An availability the search accepts. */
class FiltroDisponibilidades(val codigoDisponibilidade: String) {
    companion object {
        /** Makes [codigos] the availabilities [filtro] accepts. */
        @JvmStatic
        fun fill(codigos: List<String>, filtro: Filtro) {
            filtro.disponibilidades = codigos.map { FiltroDisponibilidades(it) }
        }
    }
}
