package br.renvitro.linx.dashboard

/**
 * Fixes filial to "VW"; validaBandeira accepts only an exact, case-sensitive match.
 */
class SettingDashboard : IDashboard {
    override val filial: String = "VW"

    override fun validaBandeira(bandeira: String): Boolean {
        return bandeira == filial
    }
}
