/*
 * Collects the fields of a service-order creation request through setters and turns them into one
 * flat JSON object whose only nested value is the filial. Boxed fields and texts that were never
 * set are left out of the JSON, while the two int fields are always sent. toJson reads the current
 * field values each time it is called and keeps no state of its own.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request creating the service order of a check-in (GERAR_OS): agenda contact, category, mileage,
 * prism, fuel, date of conclusion (dd/MM/yyyy) and vehicle value.
 */
public class GeraOSChamada {

    private Filial filial;
    private Integer contato;
    /**
     * Primitive, so it is always sent, as 0 when never set.
     */
    private int categoria;
    /**
     * Boxed like contato, nroPrisma and valorVeiculo, so a missing value is omitted rather than
     * sent as 0.
     */
    private Integer quilometragem;
    private Integer nroPrisma;
    /**
     * Also always sent, as 0 when never set.
     */
    private int nivelCombustivel;
    private String corPrisma;
    private String dataHoraConclusao;
    private Double valorVeiculo;

    private static class GeraOSChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String CONTATO = "Contato";
        public static final String CATEGORIA = "Categoria";
        public static final String QUILOMETRAGEM = "Quilometragem";
        public static final String NRO_PRISMA = "NroPrisma";
        public static final String NIVEL_COMBUSTIVEL = "NivelCombustivel";
        public static final String COR_PRISMA = "CorPrisma";
        public static final String DATA_HORA_CONCLUSAO = "DataHoraConclusao";
        public static final String VALOR_VEICULO = "ValorVeiculo";
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public void setContato(Integer contato) {
        this.contato = contato;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    public void setQuilometragem(Integer quilometragem) {
        this.quilometragem = quilometragem;
    }

    public void setNroPrisma(Integer nroPrisma) {
        this.nroPrisma = nroPrisma;
    }

    public void setNivelCombustivel(int nivelCombustivel) {
        this.nivelCombustivel = nivelCombustivel;
    }

    public void setCorPrisma(String corPrisma) {
        this.corPrisma = corPrisma;
    }

    public void setDataHoraConclusao(String dataHoraConclusao) {
        this.dataHoraConclusao = dataHoraConclusao;
    }

    public void setValorVeiculo(Double valorVeiculo) {
        this.valorVeiculo = valorVeiculo;
    }

    /** The filial must be set; null values are left out. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Runs first, so an unset filial throws NullPointerException before any other key is
        // written.
        json.put(GeraOSChamadaKeys.FILIAL, filial.toJsonObject());
        json.put(GeraOSChamadaKeys.CONTATO, contato);
        json.put(GeraOSChamadaKeys.CATEGORIA, categoria);
        json.put(GeraOSChamadaKeys.QUILOMETRAGEM, quilometragem);
        json.put(GeraOSChamadaKeys.NRO_PRISMA, nroPrisma);
        json.put(GeraOSChamadaKeys.NIVEL_COMBUSTIVEL, nivelCombustivel);
        json.put(GeraOSChamadaKeys.COR_PRISMA, corPrisma);
        json.put(GeraOSChamadaKeys.DATA_HORA_CONCLUSAO, dataHoraConclusao);
        // A NaN or infinite Double makes org.json throw JSONException here.
        json.put(GeraOSChamadaKeys.VALOR_VEICULO, valorVeiculo);
        return json;
    }
}
