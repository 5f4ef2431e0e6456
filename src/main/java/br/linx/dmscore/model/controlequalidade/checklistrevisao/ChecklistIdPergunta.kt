package br.linx.dmscore.model.controlequalidade.checklistrevisao

/** A question of a checklist; [situacao] is its answer on the work order ("S", "N", "X") or null while open. */
data class ChecklistIdPergunta(val id: Int = 0, val descricao: String = "", val situacao: String? = null)
