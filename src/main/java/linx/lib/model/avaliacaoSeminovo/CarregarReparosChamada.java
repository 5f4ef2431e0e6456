package linx.lib.model.avaliacaoSeminovo;

/**
 * Request of an appraisal's repairs. The repairs now come through AvaliacaoSeminovosService
 * (carregarReparo), which takes the branch and the appraisal's code itself, so it carries nothing.
 */
public class CarregarReparosChamada {
}
