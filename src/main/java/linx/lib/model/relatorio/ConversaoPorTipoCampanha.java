package linx.lib.model.relatorio;

/** Conversion of each campaign type (top 5). */
public class ConversaoPorTipoCampanha extends ItemGraficoPercentual {
}
