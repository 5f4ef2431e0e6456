package br.linx.dmscore.model.avaliacaoSeminovos

/**
 * A repair found on an appraised vehicle, as the appraisal service lists and saves it: the branch
 * ([empresa], "1.1") and appraisal it belongs to, its [sequencia] in the appraisal, the vehicle
 * part, the description and value of the service, and the id of its photo.
 */
data class ReparoVeiculo(
    var empresa: String? = null,
    var avaliacao: Int = 0,
    var sequencia: Int = 0,
    var idParteVeiculo: Int = 0,
    var desServico: String? = null,
    var valServico: Double = 0.0,
    var idFoto: Long = 0
)
