package br.linx.dmscore.api.model.consultaEstoque

/** Gives the stock grid the vehicles it shows. */
interface ListEstoqueGrid {
    fun listVeiculoAdapter(): List<VeiculoAdapter>
}
