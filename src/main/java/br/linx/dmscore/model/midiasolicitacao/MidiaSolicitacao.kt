package br.linx.dmscore.model.midiasolicitacao

/** A medium in a list; shown by its description. */
data class ItemListaMidia(val idFoto: Long = 0, val descricao: String = "") {
    override fun toString() = descricao
}

/** A medium of a request: [arquivo] its content in base64 (empty in lists), [extensao] e.g. ".jpg". */
data class ArquivoMidia(val idFoto: Long = 0, val descricao: String = "", val extensao: String = "", val arquivo: String = "")

data class RetornoListaMidiaSolicitacao(val arquivo: ArquivoMidia = ArquivoMidia())

/** A medium to store for a request; an [ArquivoMidia.arquivo] left empty keeps the stored content. */
data class GravarMidiaSolicitacaoParametros(
    val codigoEmpresa: Int, val codigoFilial: Int, val contato: Long, val solicitacao: Int, val arquivo: ArquivoMidia
)
