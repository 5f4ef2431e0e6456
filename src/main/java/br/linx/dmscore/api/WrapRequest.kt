package br.linx.dmscore.api

/**
 * A paged request of the DMS services: page [pagina] (from 1; 0 asks for every record at once)
 * of [registrosPorPagina] records, with the request's data in [dados].
 */
class WrapRequest<T>(var pagina: Int, var registrosPorPagina: Int, var dados: T?)
