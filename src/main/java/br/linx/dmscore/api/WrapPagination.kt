package br.linx.dmscore.api

/**
 * One page of a paged reply: the records of page [pagina] in [dados], the [totalRegistros] that
 * match, and the page to ask for next ([proximaPagina] 0 when this was the last one).
 */
class WrapPagination<T>(
    val pagina: Int = 0,
    val proximaPagina: Int = 0,
    val totalRegistros: Int = 0,
    val dados: List<T> = emptyList()
)
