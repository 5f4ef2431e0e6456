package linx.lib.model;

/**
 * What a maintenance request does, with the code the services take in their "Modo" field. The
 * *_CHECKLIST modes act on a checklist item's photo.
 */
public enum ModoOperacao {
    INCLUIR("I"),
    ALTERAR("A"),
    EXCLUIR("E"),
    INCLUIR_CHECKLIST("IC"),
    ALTERAR_CHECKLIST("AC"),
    EXCLUIR_CHECKLIST("EC");

    private final String modo;

    ModoOperacao(String modo) {
        this.modo = modo;
    }

    public String modo() {
        return modo;
    }
}
