package br.linx.dmscore.util.assinatura

/** What the user did on the signature pad: recorded the signature or gave up. */
enum class AssinaturaClick { GRAVA, CANCELA }

/** Passed to AssinaturaTools.openAssinatura when the signature is not written to a file. */
class NotSave

/**
 * A signature to collect: the pad's [titulo], the file name it is written to (under
 * "renvitro-mobile" in external storage) and the id AssinaturaTools keeps it under.
 */
data class AssinaturaConfig(val titulo: String, val fileName: String?, val idTypeAssinatura: Int)

/** The signatures the screens collect. */
class CreateAssinaturaConfig {

    /** The client's signature of a check-in, written to assinatura_checkin_<code>.jpg. */
    fun createResumoAudi(codigoCheckin: Int) =
        AssinaturaConfig("Assinatura do Cliente", "assinatura_checkin_$codigoCheckin.jpg", RESUMO)

    /** The client's signature of a service order, kept in memory only. */
    fun createVisualizacaoOS(titulo: String) = AssinaturaConfig(titulo, null, VISUALIZACAO_OS)

    private companion object {
        const val RESUMO = 1
        const val VISUALIZACAO_OS = 2
    }
}
