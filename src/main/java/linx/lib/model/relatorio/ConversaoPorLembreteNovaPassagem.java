package linx.lib.model.relatorio;

/** Conversion of reminded services, by origin (reminder or new visit). */
public class ConversaoPorLembreteNovaPassagem extends ItemGraficoPercentual {
}
