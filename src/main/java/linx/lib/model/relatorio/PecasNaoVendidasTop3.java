package linx.lib.model.relatorio;

/** Share of one of the three most unsold parts among all unsold parts. */
public class PecasNaoVendidasTop3 extends ItemGraficoPercentual {
}
