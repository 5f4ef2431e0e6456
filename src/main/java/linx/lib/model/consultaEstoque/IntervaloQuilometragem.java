package linx.lib.model.consultaEstoque;

/**
 * A mileage limit of the stock search's spinner ("up to"); toString gives its label.
 */
public class IntervaloQuilometragem {

    private String descricao;
    private int fimIntervalo;

    public IntervaloQuilometragem(String descricao, int fimIntervalo) {
        this.descricao = descricao;
        this.fimIntervalo = fimIntervalo;
    }

    public int getFimIntervalo() {
        return fimIntervalo;
    }

    @Override
    public String toString() {
        return descricao;
    }
}
