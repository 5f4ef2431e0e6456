/*
 * Holds JSON field names and returns each one in one of two spellings, chosen on every call by
 * AdequacoesWSJava.isWsJava(): as written, or with its first letter lower-cased.
 */
package linx.lib.util.net;

public enum StringsJson {

    MODO("Modo"),
    TIPO_FOTO("TipoFoto"),
    CAPA("Capa"),
    IDENTIFICADOR_VEICULO("IdentificadorVeiculo"),
    CODIGO_FILIAL("CodigoFilial"),
    CAMINHO_FOTO("CaminhoFoto"),
    CODIGO_AVALIACAO_SEMINOVO("CodigoAvaliacaoSeminovo"),
    SEQUENCIA_REPARO("SequenciaReparo"),
    OBSERVACAO("Observacao"),
    VALOR("Valor"),
    CODIGO_TIPO_VEICULO("CodigoTipoVeiculo"),
    CODIGO_PARTE_VEICULO("CodigoParteVeiculo"),
    CODIGO_CHECKIN("CodigoCheckin"),
    SEQUENCIA_EVIDENCIA("SequenciaEvidencia"),
    CODIGO_ITEM_CHECKLIST("CodigoItemChecklist"),
    IMAGEM("Imagem"),
    PDF_URI("Pdf");

    private final String texto;

    private StringsJson(String texto) {
        this.texto = texto;
    }

    public String getTexto() {
        if(AdequacoesWSJava.isWsJava()){
            // Only the first character changes, so "CodigoFilial" becomes "codigoFilial". Every
            // constant's text is non-empty, so substring(0, 1) doesn't throw.
            return texto.substring(0, 1).toLowerCase() + texto.substring(1);
        } else {
            return texto;
        }
    }
}
