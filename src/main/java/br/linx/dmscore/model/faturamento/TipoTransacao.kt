package br.linx.dmscore.model.faturamento

/** A billing transaction type, by its code. */
data class TipoTransacao(val TipoTransacao: String)
