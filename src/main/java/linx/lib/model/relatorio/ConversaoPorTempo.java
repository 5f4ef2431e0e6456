package linx.lib.model.relatorio;

/** Conversion by the vehicle's age band. */
public class ConversaoPorTempo extends ItemGraficoPercentual {
}
