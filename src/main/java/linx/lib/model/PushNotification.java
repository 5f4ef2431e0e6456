package linx.lib.model;

/**
 * A push notification already shown to a user, recorded by its id (the approval's code) so the
 * same one is not shown twice.
 */
public class PushNotification {

    private long id;
    private boolean lida;
    private String codigoUsuario;

    public PushNotification(boolean lida, String codigoUsuario) {
        this.lida = lida;
        this.codigoUsuario = codigoUsuario;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isLida() {
        return lida;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }
}
