package br.linx.dmscore.api.model.consultaEstoque

/**
 * The stock search's filters. Empty or null values do not filter; [precoMax] 0 has no upper
 * limit; [novoUsado] is 'N' or 'U'; [ordenacao] is the code of one of the orderings the filters
 * offer.
 */
class Filtro(
    var novoUsado: Char? = null,
    var marca: String? = null,
    var familia: Int? = null,
    var modelo: String? = null,
    var anoModeloMin: Int? = null,
    var anoModeloMax: Int? = null,
    var precoMin: Int? = null,
    var precoMax: Int? = null,
    var quilometragem: Int? = null,
    var combustivel: String? = null,
    var finalPlacas: List<String> = ArrayList(),
    var situacoes: List<String> = ArrayList(),
    var disponibilidades: List<FiltroDisponibilidades> = ArrayList(),
    var filiais: MutableList<FiliaisEmpresaRevenda> = ArrayList(),
    var ordenacao: String? = null
)
