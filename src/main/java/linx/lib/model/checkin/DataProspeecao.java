package linx.lib.model.checkin;

/**
 * When to contact the client again about a request not bought: valor units of tempo (0 days,
 * 1 weeks, 2 months).
 */
public class DataProspeecao {

    private int tempo;
    private int valor;

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getValor() {
        return valor;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }
}
