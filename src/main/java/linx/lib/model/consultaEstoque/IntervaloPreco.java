package linx.lib.model.consultaEstoque;

/**
 * A price range of the stock search's spinner, in full values; toString gives its label.
 */
public class IntervaloPreco {

    private String descricao;
    private int minimoIntervalo;
    private int maximoIntervalo;

    public IntervaloPreco(String descricao, int minimoIntervalo, int maximoIntervalo) {
        this.descricao = descricao;
        this.minimoIntervalo = minimoIntervalo;
        this.maximoIntervalo = maximoIntervalo;
    }

    public int getMinimoIntervalo() {
        return minimoIntervalo;
    }

    public int getMaximoIntervalo() {
        return maximoIntervalo;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
