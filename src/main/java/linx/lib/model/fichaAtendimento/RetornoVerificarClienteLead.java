/*
 * A plain holder of two flags filled through setters. Both start false, so a result whose setters
 * were never called reads as no open sheet and no lost sale.
 */
package linx.lib.model.fichaAtendimento;

/** What VERIFICAR_CADASTRO_CLIENTE_LEAD found of the client as a digital lead. */
public class RetornoVerificarClienteLead {

    private boolean existeFichaEmAberto;
    private boolean existeVendaPerdida;

    public boolean isExisteFichaEmAberto() {
        return existeFichaEmAberto;
    }

    public void setExisteFichaEmAberto(boolean existeFichaEmAberto) {
        this.existeFichaEmAberto = existeFichaEmAberto;
    }

    public boolean isExisteVendaPerdida() {
        return existeVendaPerdida;
    }

    public void setExisteVendaPerdida(boolean existeVendaPerdida) {
        this.existeVendaPerdida = existeVendaPerdida;
    }
}
