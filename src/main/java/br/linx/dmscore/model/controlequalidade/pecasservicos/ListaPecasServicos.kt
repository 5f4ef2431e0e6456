package br.linx.dmscore.model.controlequalidade.pecasservicos

/** A part ("Peça") or service ("Serviço") of a work order. */
data class ListaPecasServicos(val tipo: String = "", val item: String = "", val descricao: String = "", val quantidadeFormatada: String = "")
