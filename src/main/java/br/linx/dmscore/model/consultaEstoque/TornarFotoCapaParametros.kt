package br.linx.dmscore.model.consultaEstoque

/** Makes photo [idFoto] the cover of the vehicle with [chassi] (used cars) or of model [modelo] (new cars). */
data class TornarFotoCapaParametros(val codigoEmpresa: Int, val chassi: String?, val modelo: String?, val idFoto: Long?)
