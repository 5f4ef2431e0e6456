package br.linx.dmscore.api.model.consultaEstoque

/** What a stock grid tile shows of a vehicle; [foto] is the cover photo's id. */
class VeiculoAdapter(
    val nomeFilial: String?,
    val corDisponibilidade: String?,
    val ano: Int?,
    val descricaoModelo: String?,
    val preco: Double?,
    val corExterna: String?,
    val quilometragemVeiculo: Int?,
    val diasEmEstoque: Int?,
    val placaVeiculo: String?,
    val chassiVeiculo: String?,
    val foto: String?
)
