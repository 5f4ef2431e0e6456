package linx.lib.model.avaliacaoSeminovo;

/**
 * Reply with an appraisal's repairs. AvaliacaoSeminovosService (carregarReparo) gives them as a
 * list of ReparoVeiculo, so it carries nothing.
 */
public class CarregarReparosResposta {
}
