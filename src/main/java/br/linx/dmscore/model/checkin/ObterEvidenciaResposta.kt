package br.linx.dmscore.model.checkin

/** A stored check-in evidence: the id of its photo, by which the photo is loaded. */
data class ObterEvidenciaResposta(val IdFoto: Long = 0)
