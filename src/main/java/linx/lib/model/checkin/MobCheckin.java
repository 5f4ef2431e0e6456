/*
 * Builds a record from a JSON object by copying each recognised key into a matching field through
 * its setter, then exposes every field through plain getters and setters. The nested key holder
 * supplies the exact, case-sensitive key names the constructor looks up, so changing a constant
 * changes which JSON is accepted. Nothing is computed or validated beyond the JSON library's own
 * type checks. Keys may arrive in any order, and extra keys are ignored.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder: calling a setter after construction overwrites whatever the JSON supplied.
 */
public class MobCheckin {

    /**
     * Numeric fields stay 0 when their key is absent, and for the null-guarded keys also when the
     * value is JSON null, so callers cannot tell a missing value from an explicit 0.
     */
    private int empresa;
    private int revenda;
    private int nroCheckin;
    private int proprietario;
    private int avaliador;
    private int vendedor;
    private int contato;
    private int nroOs;
    private int nroPrisma;
    private int contatoProspect;
    private int kilometragem;
    private int cliente;

    /**
     * Text fields stay null when their key is absent, so callers must null-check them before use.
     */
    private String veiculo;
    private String nivelCombustivel;
    private String dtaCheckin;
    private String observacao;
    private String placa;
    private String importado;
    private String corPrisma;
    private String gerouCheckout;

    /**
     * Read from "IdTipoVeiculo" and, like the other ints, left at 0 when that key is missing.
     */
    private int idTipoVeiculo;

    /**
     * Each key is tested with has before it is read, so a missing key leaves the field at its
     * default instead of throwing. A key that is present with the wrong type still makes the get
     * call throw JSONException, which aborts construction and reaches the caller. For example,
     * {"Empresa":1,"Placa":"ABC"} yields empresa 1, placa "ABC", nroOs 0 and veiculo null.
     */
    public MobCheckin(JSONObject obj) throws JSONException {
        if(obj.has(MobCheckinKeys.EMPRESA))
            setEmpresa(obj.getInt(MobCheckinKeys.EMPRESA));

        if(obj.has(MobCheckinKeys.REVENDA))
            setRevenda(obj.getInt(MobCheckinKeys.REVENDA));

        if(obj.has(MobCheckinKeys.NRO_CHECKIN))
            setNroCheckin(obj.getInt(MobCheckinKeys.NRO_CHECKIN));

        if(obj.has(MobCheckinKeys.VEICULO))
            setVeiculo(obj.getString(MobCheckinKeys.VEICULO));

        // Proprietario, NroOs and ContatoProspect also check isNull, because getInt throws on a
        // JSON null. With the guard, {"Proprietario":null} simply leaves proprietario at 0.
        if(obj.has(MobCheckinKeys.PROPRIETARIO) && !obj.isNull(MobCheckinKeys.PROPRIETARIO))
            setProprietario(obj.getInt(MobCheckinKeys.PROPRIETARIO));

        // Keys read without the null guard, such as this one, must hold a number whenever they are
        // present, since a JSON null here reaches getInt and throws.
        if(obj.has(MobCheckinKeys.AVALIADOR))
            setAvaliador(obj.getInt(MobCheckinKeys.AVALIADOR));

        if(obj.has(MobCheckinKeys.NIVEL_COMBUSTIVEL))
            setNivelCombustivel(obj.getString(MobCheckinKeys.NIVEL_COMBUSTIVEL));

        if(obj.has(MobCheckinKeys.DTA_CHECKIN))
            setDtaCheckin(obj.getString(MobCheckinKeys.DTA_CHECKIN));

        if(obj.has(MobCheckinKeys.OBSERVACAO))
            setObservacao(obj.getString(MobCheckinKeys.OBSERVACAO));

        if(obj.has(MobCheckinKeys.PLACA))
            setPlaca(obj.getString(MobCheckinKeys.PLACA));

        if(obj.has(MobCheckinKeys.VENDEDOR))
            setVendedor(obj.getInt(MobCheckinKeys.VENDEDOR));

        if(obj.has(MobCheckinKeys.ID_TIPO_VEICULO))
            setIdTipoVeiculo(obj.getInt(MobCheckinKeys.ID_TIPO_VEICULO));

        if(obj.has(MobCheckinKeys.CONTATO))
            setContato(obj.getInt(MobCheckinKeys.CONTATO));

        // Same null guard as Proprietario: an explicit null for NroOs leaves nroOs at 0 instead of
        // failing.
        if(obj.has(MobCheckinKeys.NRO_OS) && !obj.isNull(MobCheckinKeys.NRO_OS))
            setNroOs(obj.getInt(MobCheckinKeys.NRO_OS));

        if(obj.has(MobCheckinKeys.IMPORTADO))
            setImportado(obj.getString(MobCheckinKeys.IMPORTADO));

        if(obj.has(MobCheckinKeys.NRO_PRISMA))
            setNroPrisma(obj.getInt(MobCheckinKeys.NRO_PRISMA));

        if(obj.has(MobCheckinKeys.KILOMETRAGEM))
            setKilometragem(obj.getInt(MobCheckinKeys.KILOMETRAGEM));

        if(obj.has(MobCheckinKeys.COR_PRISMA))
            setCorPrisma(obj.getString(MobCheckinKeys.COR_PRISMA));

        if(obj.has(MobCheckinKeys.CLIENTE))
            setCliente(obj.getInt(MobCheckinKeys.CLIENTE));

        if(obj.has(MobCheckinKeys.GEROU_CHECKOUT))
            setGerouCheckout(obj.getString(MobCheckinKeys.GEROU_CHECKOUT));

        // Each block sets an independent field, so the order of these reads has no effect on the
        // result.
        if(obj.has(MobCheckinKeys.CONTATO_PROSPECT) && !obj.isNull(MobCheckinKeys.CONTATO_PROSPECT))
            setContatoProspect(obj.getInt(MobCheckinKeys.CONTATO_PROSPECT));


    }

    /**
     * Accessors return and replace the stored values directly, with no range or null checks.
     */
    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public int getRevenda() {
        return revenda;
    }

    public void setRevenda(int revenda) {
        this.revenda = revenda;
    }

    public int getNroCheckin() {
        return nroCheckin;
    }

    public void setNroCheckin(int nroCheckin) {
        this.nroCheckin = nroCheckin;
    }

    public String getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(String veiculo) {
        this.veiculo = veiculo;
    }

    public int getProprietario() {
        return proprietario;
    }

    public void setProprietario(int proprietario) {
        this.proprietario = proprietario;
    }

    public int getAvaliador() {
        return avaliador;
    }

    public void setAvaliador(int avaliador) {
        this.avaliador = avaliador;
    }

    public String getNivelCombustivel() {
        return nivelCombustivel;
    }

    public void setNivelCombustivel(String nivelCombustivel) {
        this.nivelCombustivel = nivelCombustivel;
    }

    public String getDtaCheckin() {
        return dtaCheckin;
    }

    public void setDtaCheckin(String dtaCheckin) {
        this.dtaCheckin = dtaCheckin;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public int getVendedor() {
        return vendedor;
    }

    public void setVendedor(int vendedor) {
        this.vendedor = vendedor;
    }

    public int getIdTipoVeiculo() {
        return idTipoVeiculo;
    }

    public void setIdTipoVeiculo(int idTipoVeiculo) {
        this.idTipoVeiculo = idTipoVeiculo;
    }

    public int getContato() {
        return contato;
    }

    public void setContato(int contato) {
        this.contato = contato;
    }

    public int getNroOs() {
        return nroOs;
    }

    public void setNroOs(int nroOs) {
        this.nroOs = nroOs;
    }

    public String getImportado() {
        return importado;
    }

    public void setImportado(String importado) {
        this.importado = importado;
    }

    public int getNroPrisma() {
        return nroPrisma;
    }

    public void setNroPrisma(int nroPrisma) {
        this.nroPrisma = nroPrisma;
    }

    public int getKilometragem() {
        return kilometragem;
    }

    public void setKilometragem(int kilometragem) {
        this.kilometragem = kilometragem;
    }

    public String getCorPrisma() {
        return corPrisma;
    }

    public void setCorPrisma(String corPrisma) {
        this.corPrisma = corPrisma;
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public String getGerouCheckout() {
        return gerouCheckout;
    }

    public void setGerouCheckout(String gerouCheckout) {
        this.gerouCheckout = gerouCheckout;
    }

    public int getContatoProspect() {
        return contatoProspect;
    }

    public void setContatoProspect(int contatoProspect) {
        this.contatoProspect = contatoProspect;
    }

    /**
     * Central list of the JSON key names the constructor reads. The strings must match the
     * producer's keys exactly, including capitalisation, or the matching field is silently left at
     * its default.
     */
    private static class MobCheckinKeys{

        private static final String EMPRESA = "Empresa";
        private static final String REVENDA = "Revenda";
        private static final String NRO_CHECKIN = "NroCheckin";
        private static final String VEICULO = "Veiculo";
        private static final String PROPRIETARIO = "Proprietario";
        private static final String AVALIADOR = "Avaliador";
        private static final String NIVEL_COMBUSTIVEL = "NivelCombustivel";
        private static final String DTA_CHECKIN = "DtaCheckin";
        private static final String OBSERVACAO = "Observacao";
        private static final String PLACA = "Placa";
        private static final String VENDEDOR = "Vendedor";
        private static final String ID_TIPO_VEICULO = "IdTipoVeiculo";
        private static final String CONTATO = "Contato";
        /**
         * "NroOs" is one of the keys the constructor reads behind a null guard.
         */
        private static final String NRO_OS = "NroOs";
        private static final String IMPORTADO = "Importado";
        private static final String NRO_PRISMA = "NroPrisma";
        private static final String KILOMETRAGEM = "Kilometragem";
        private static final String COR_PRISMA = "CorPrisma";
        private static final String CLIENTE = "Cliente";
        private static final String GEROU_CHECKOUT = "GerouCheckout";
        private static final String CONTATO_PROSPECT = "ContatoProspect";

    }

}
