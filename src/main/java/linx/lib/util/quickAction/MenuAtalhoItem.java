package linx.lib.util.quickAction;

/**
 * Uma acao de um menu de atalhos (popup): o id que o clique devolve e o objeto que ela representa
 * (uma evidencia, uma agenda, um item da avaliacao). O id -1 e a acao de incluir um novo.
 */
public class MenuAtalhoItem {

    private final int actionId;
    private final Object item;
    private int codigoParteVeiculo;
    private String local;

    /** A acao de incluir (id -1). */
    public MenuAtalhoItem(Object item) {
        this(-1, item);
    }

    public MenuAtalhoItem(int actionId, Object item) {
        this.actionId = actionId;
        this.item = item;
    }

    /** Acao sobre uma parte do veiculo, sem objeto: o codigo e a descricao (local) da parte. */
    public MenuAtalhoItem(int actionId, int codigoParteVeiculo, String local) {
        this(actionId, null);
        this.codigoParteVeiculo = codigoParteVeiculo;
        this.local = local;
    }

    public int getActionId() {
        return actionId;
    }

    public Object getItem() {
        return item;
    }

    public int getCodigoParteVeiculo() {
        return codigoParteVeiculo;
    }

    public String getLocal() {
        return local;
    }
}
