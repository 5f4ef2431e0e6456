package linx.lib.model.relatorio;

/** Share of a reason (or category of reasons) among the services not bought. */
public class MotivosNaoCompra extends ItemGraficoPercentual {
}
