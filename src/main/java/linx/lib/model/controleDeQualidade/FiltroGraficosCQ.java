/*
 * A mutable holder for the report filter: setters store the three strings as given and getters
 * return them, with no parsing or date checks here.
 */
package linx.lib.model.controleDeQualidade;

/** The quality-control report's filter: branch code ("" for all) and period as dd/MM/yyyy. */
public class FiltroGraficosCQ {

    /**
     * An unset field stays null, which is not the same as the empty string that means all
     * branches.
     */
    private String revendas;
    private String dtaInicio;
    private String dtaFim;

    public String getRevendas() {
        return revendas;
    }

    public void setRevendas(String revendas) {
        this.revendas = revendas;
    }

    public String getDtaInicio() {
        return dtaInicio;
    }

    public void setDtaInicio(String dtaInicio) {
        this.dtaInicio = dtaInicio;
    }

    public String getDtaFim() {
        return dtaFim;
    }

    public void setDtaFim(String dtaFim) {
        this.dtaFim = dtaFim;
    }
}
