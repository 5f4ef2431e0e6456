/*
 * Holds one service order as eleven strings, built from a JSON object or from an Android Parcel
 * and written back to a Parcel to pass between Android components. Parcel values are read by
 * position, so writeToParcel and the Parcel constructor must list the fields in the same order.
 * CREATOR is what Android uses to rebuild instances. The JSON constructor requires every key
 * except CodigoCliente. No numeric conversion happens: total and the year value stay text.
 */
package linx.lib.model.valorizacaoOs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdemServico implements Parcelable {
	
	/**
	 * All fields are strings, including total and anoFabricacaoModelo. codigoCliente may stay null
	 * after JSON parsing.
	 */
	private String nomeCliente, codigoOs, nomeConsultor, placa, veiculo, anoFabricacaoModelo, total, chassi, status, codigoCliente, cliente;

	/**
	 * Reads in exactly the order writeToParcel writes. Because every field is a string, swapping
	 * two lines raises no error and silently puts values into the wrong fields.
	 */
	public OrdemServico(Parcel parcel) {
		this.nomeCliente = parcel.readString();
		this.codigoOs = parcel.readString();
		this.nomeConsultor = parcel.readString();
		this.placa = parcel.readString();
		this.veiculo = parcel.readString();
		this.anoFabricacaoModelo = parcel.readString();
		this.total = parcel.readString();
		this.chassi = parcel.readString();
		this.status = parcel.readString();
		this.codigoCliente = parcel.readString();
		this.cliente = parcel.readString();
	}
	
	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.nomeCliente);
		parcel.writeString(this.codigoOs);
    	parcel.writeString(this.nomeConsultor);
    	parcel.writeString(this.placa);
    	parcel.writeString(this.veiculo);
    	parcel.writeString(this.anoFabricacaoModelo);
    	parcel.writeString(this.total);
    	parcel.writeString(this.chassi);
    	parcel.writeString(this.status);
    	parcel.writeString(this.codigoCliente);
    	parcel.writeString(this.cliente);
	}
	
	/**
	 * Android looks up a public static field named exactly CREATOR to unparcel this type.
	 * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
	 * of the requested size.
	 */
	public static final Parcelable.Creator<OrdemServico> CREATOR = new Parcelable.Creator<OrdemServico>() {

		@Override
		public OrdemServico createFromParcel(Parcel parcel) {
			return new OrdemServico(parcel);
		}

		@Override
		public OrdemServico[] newArray(int size) {
			return new OrdemServico[size];
		}
	};
	
	/**
	 * JSON key names, also quoted literally in the missing-key messages below.
	 */
	private static class OrdemServicoKeys {
		public static final String NOME_CLIENTE = "NomeCliente";
		public static final String CODIGO_OS = "CodigoOs";
		public static final String NOME_CONSULTOR = "NomeConsultor";
		public static final String PLACA = "Placa";
		public static final String VEICULO = "Veiculo";
		public static final String ANO_FABRICACAO_MODELO = "AnoFabricacaoModelo";
		public static final String TOTAL = "Total";
		public static final String CHASSI = "Chassi";
		public static final String STATUS = "Status";
		public static final String CODIGO_CLIENTE = "CodigoCliente";
		public static final String CLIENTE = "Cliente";
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getCodigoOs() {
		return codigoOs;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public String getNomeConsultor() {
		return nomeConsultor;
	}

	public void setNomeConsultor(String nomeConsultor) {
		this.nomeConsultor = nomeConsultor;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getVeiculo() {
		return veiculo;
	}

	public void setVeiculo(String veiculo) {
		this.veiculo = veiculo;
	}

	public String getAnoFabricacaoModelo() {
		return anoFabricacaoModelo;
	}

	public void setAnoFabricacaoModelo(String anoFabricacaoModelo) {
		this.anoFabricacaoModelo = anoFabricacaoModelo;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setChassi(String chassi) {
		this.chassi = chassi;
	}

	public String getChassi() {
		return chassi;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return this.status;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getCliente() {
		return cliente;
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}

	/**
	 * Checks keys in a fixed order and throws JSONException at the first required key that is
	 * absent, so no partly built object is returned.
	 */
	public OrdemServico(JSONObject jsonObj) throws JSONException {

		if (jsonObj.has(OrdemServicoKeys.NOME_CLIENTE)) {
			setNomeCliente(jsonObj.getString(OrdemServicoKeys.NOME_CLIENTE));
		} else {
			throw new JSONException("Missing key: \"NomeCliente\".");
		}

		if (jsonObj.has(OrdemServicoKeys.CODIGO_OS)) {
			setCodigoOs(jsonObj.getString(OrdemServicoKeys.CODIGO_OS));
		} else {
			throw new JSONException("Missing key: \"CodigoOs\".");
		}

		if (jsonObj.has(OrdemServicoKeys.NOME_CONSULTOR)) {
			setNomeConsultor(jsonObj
					.getString(OrdemServicoKeys.NOME_CONSULTOR));
		} else {
			throw new JSONException("Missing key: \"NomeConsultor\".");
		}

		if (jsonObj.has(OrdemServicoKeys.PLACA)) {
			setPlaca(jsonObj.getString(OrdemServicoKeys.PLACA));
		} else {
			throw new JSONException("Missing key: \"Placa\".");
		}

		if (jsonObj.has(OrdemServicoKeys.VEICULO)) {
			setVeiculo(jsonObj.getString(OrdemServicoKeys.VEICULO));
		} else {
			throw new JSONException("Missing key: \"Veiculo\".");
		}

		if (jsonObj.has(OrdemServicoKeys.ANO_FABRICACAO_MODELO)) {
			setAnoFabricacaoModelo(jsonObj
					.getString(OrdemServicoKeys.ANO_FABRICACAO_MODELO));
		} else {
			throw new JSONException("Missing key: \"AnoFabricacaoModelo\".");
		}

		if (jsonObj.has(OrdemServicoKeys.TOTAL)) {
			setTotal(jsonObj.getString(OrdemServicoKeys.TOTAL));
		} else {
			throw new JSONException("Missing key: \"Total\".");
		}

		if (jsonObj.has(OrdemServicoKeys.CHASSI)) {
			setChassi(jsonObj.getString(OrdemServicoKeys.CHASSI));
		} else {
			throw new JSONException("Missing key: \"Chassi\".");
		}

		if (jsonObj.has(OrdemServicoKeys.STATUS)) {
			setStatus(jsonObj.getString(OrdemServicoKeys.STATUS));
		} else {
			throw new JSONException("Missing key: \"Status\".");
		}

		// CodigoCliente is the only optional key: when it is absent the field stays null and no
		// exception is thrown.
		if (jsonObj.has(OrdemServicoKeys.CODIGO_CLIENTE)) {
			setCodigoCliente(jsonObj.getString(OrdemServicoKeys.CODIGO_CLIENTE));
		}
		
		if (jsonObj.has(OrdemServicoKeys.CLIENTE)) {
			setCliente(jsonObj.getString(OrdemServicoKeys.CLIENTE));
		} else {
			throw new JSONException("Missing key: \"Cliente\".");
		}
	}

	/**
	 * Lists every field, including a null codigoCliente printed as "null".
	 */
	@Override
	public String toString() {
		return "OrdemServico [nomeCliente=" + nomeCliente + ", codigoOs="
				+ codigoOs + ", nomeConsultor=" + nomeConsultor + ", placa="
				+ placa + ", veiculo=" + veiculo + ", anoFabricacaoModelo="
				+ anoFabricacaoModelo + ", total=" + total + ", chassi="
				+ chassi + ", status=" + status + ", codigoCliente="
				+ codigoCliente + ", cliente=" + cliente + "]";
	}

}
