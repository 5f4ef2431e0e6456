package linx.lib.model.checkin;

/**
 * The sketch (drawing of the vehicle) of a checklist category; alerta marks a category with an
 * item still to be answered.
 */
public class ImagemSketch {

    private int codigoCategoria;
    private String urlImagem;
    private String descricao;
    private boolean alerta;

    public ImagemSketch(int codigoCategoria, String urlImagem, String descricao, boolean alerta) {
        this.codigoCategoria = codigoCategoria;
        this.urlImagem = urlImagem;
        this.descricao = descricao;
        this.alerta = alerta;
    }

    public int getCodigoCategoria() {
        return codigoCategoria;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isAlerta() {
        return alerta;
    }

    public void setAlerta(boolean alerta) {
        this.alerta = alerta;
    }
}
