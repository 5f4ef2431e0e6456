/*
 * Runs an Observable-producing call on an io thread and delivers each response or error on the
 * Android main thread. The subscription is added to the receiving CompositeDisposable, so clearing
 * it cancels the work.
 */
package br.linx.dmscore.model.fichaatendimento

import br.linx.dmscore.model.fichaatendimento.response.ResponseBuscaAtendimento

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

fun CompositeDisposable.carregarBuscaClientes(init: () -> Unit, finished: () -> Unit, call: () -> Observable<ResponseBuscaAtendimento>,callback: (resultado : ResponseBuscaAtendimento) -> Unit, errorCall: (error : Throwable) -> Unit){
    // init runs synchronously on the caller's thread, before call() is invoked.
    init()
    this.add(
        call()
            .subscribeOn(Schedulers.io())
            .doFinally {
                // Placed before observeOn, so finished runs on the upstream or disposing thread,
                // possibly before callback reaches main.
                finished()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                callback(response)
            }, { throwable ->
                errorCall(throwable)
            })
    )
}
