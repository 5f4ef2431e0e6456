package br.linx.dmscore.viewmodel.estoque

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.linx.dmscore.api.WrapPagination
import br.linx.dmscore.api.WrapRequest
import br.linx.dmscore.api.model.consultaEstoque.Estoque
import br.linx.dmscore.api.model.consultaEstoque.Filtro
import br.linx.dmscore.repository.estoque.BuscaVeiculosRepository
import br.linx.dmscore.util.DMSErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The stock search: the vehicles found so far and the page to ask for next. While more pages
 * remain, the list ends with a "loading" entry that stands for them.
 */
class EstoqueViewModel(private val repository: BuscaVeiculosRepository) : ViewModel() {

    /** The page the next search asks for. */
    @JvmField
    var pagina = 1

    val veiculos: MutableList<Estoque> = ArrayList()
    private val loading = MutableLiveData(false)
    private val disposables = CompositeDisposable()

    fun getLoading(): LiveData<Boolean> = loading

    /**
     * Searches page [pagina] (every page when [todos]) of [filtro]. With [carregarMais] the
     * vehicles found are added to the list, otherwise they replace it. A new search that finds
     * nothing empties the list and reaches [erro] with the empty message.
     */
    fun callCarregarBusca(request: WrapRequest<Filtro>, filtro: Filtro, carregarMais: Boolean, todos: Boolean,
                          erro: (Exception) -> Unit, sucesso: (WrapPagination<Estoque>) -> Unit) {
        request.pagina = if (todos) 0 else pagina
        request.dados = filtro
        loading.value = true
        disposables.add(repository.buscarVeiculos(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resultado ->
                loading.value = false
                if (resultado.dados.isEmpty() && !carregarMais) {
                    veiculos.clear()
                    erro(Exception("Nenhum veículo encontrado com os filtros informados."))
                    return@subscribe
                }
                if (carregarMais) veiculos.removeAll { it.familia == Estoque.CARREGANDO } else veiculos.clear()
                veiculos.addAll(resultado.dados)
                if (resultado.proximaPagina > 0) veiculos.add(Estoque.carregando())
                sucesso(resultado)
            }, { e ->
                loading.value = false
                erro(DMSErrorHandler.CheckErrorResponse(e))
            }))
    }

    /** Puts the vehicle the detail screen gives back in place of the one at [posicao]. */
    fun changeVeiculoByDetalhes(posicao: Int, veiculo: Estoque?) {
        if (veiculo != null && posicao < veiculos.size) veiculos[posicao] = veiculo
    }

    override fun onCleared() = disposables.clear()

    class Factory(private val repository: BuscaVeiculosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EstoqueViewModel(repository) as T
    }
}
