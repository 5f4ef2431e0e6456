package linx.lib.model.checkin;

/** The kinds of a request item (ItemSolicitacao.tipoItem). */
public class TipoItem {
    public static final String PECA = "PCA";
}
