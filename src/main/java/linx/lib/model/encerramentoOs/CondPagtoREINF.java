/*
 * Holds one income code, either read leniently from a reply element or filled through setters
 * after the no-argument constructor; toString supplies the spinner text.
 */
package linx.lib.model.encerramentoOs;

import org.json.JSONObject;

/**
 * A REINF income code (IR or PCC withholding) the order can be closed with: {CodRendimento,
 * DescCodigo, ClassifRend, BeneficiarioPf, BeneficiarioPj}.
 */
public class CondPagtoREINF {

    /**
     * An Integer so the no-argument constructor can leave it null; when read from JSON it is
     * always set, and is 0 when the key is missing.
     */
    private Integer codRendimento;
    private String descCodigo, classifRend, beneficiarioPf, beneficiarioPj;

    public CondPagtoREINF() {
    }

    public CondPagtoREINF(JSONObject jsonObj) {
        // Every opt call here tolerates a missing key: strings become "" and the code becomes 0,
        // so a partial element does not make this constructor throw.
        codRendimento = jsonObj.optInt("CodRendimento");
        descCodigo = jsonObj.optString("DescCodigo");
        classifRend = jsonObj.optString("ClassifRend");
        beneficiarioPf = jsonObj.optString("BeneficiarioPf");
        beneficiarioPj = jsonObj.optString("BeneficiarioPj");
    }

    public Integer getCodRendimento() {
        return codRendimento;
    }

    public void setCodRendimento(Integer codRendimento) {
        this.codRendimento = codRendimento;
    }

    public void setDescCodigo(String descCodigo) {
        this.descCodigo = descCodigo;
    }

    public void setClassifRend(String classifRend) {
        this.classifRend = classifRend;
    }

    public void setBeneficiarioPf(String beneficiarioPf) {
        this.beneficiarioPf = beneficiarioPf;
    }

    public void setBeneficiarioPj(String beneficiarioPj) {
        this.beneficiarioPj = beneficiarioPj;
    }

    /** The text its spinner row shows. */
    @Override
    public String toString() {
        return descCodigo;
    }
}
