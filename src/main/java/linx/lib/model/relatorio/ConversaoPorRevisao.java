package linx.lib.model.relatorio;

/** Conversion of the services of each revision. */
public class ConversaoPorRevisao extends ItemGraficoPercentual {
}
