package br.linx.dmscore.model.fichaatendimento.response

/**
 * Reply of the attendance sheet's client search: a page of clients, the total found and whether
 * the chosen client's open attendances are to be looked up before a new sheet.
 */
data class ResponseBuscaAtendimento(
        val Clientes: List<Cliente>,
        val TotalRegistros: Int,
        val BuscaAtendimentos: Boolean
)
