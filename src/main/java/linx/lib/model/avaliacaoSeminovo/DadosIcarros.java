/*
 * Holds an iCarros id and name that cannot change after construction, built from JSON or directly.
 * It passes between Android components as a Parcelable.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of an iCarros table (a brand, model or version): its iCarros id and name. An empty id
 * marks the "Selecione" placeholder.
 */
public class DadosIcarros implements Parcelable {

    private final String id;
    private final String nome;

    public DadosIcarros(String id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    public DadosIcarros(JSONObject o) throws JSONException {
        // Both Id and Nome are required; getString throws JSONException when either is missing.
        this(o.getString("Id"), o.getString("Nome"));
    }

    public String getId() { return id; }
    public String getNome() { return nome; }

    public static final Creator<DadosIcarros> CREATOR = new Creator<DadosIcarros>() {
        public DadosIcarros createFromParcel(Parcel in) {
            // Reads id then nome, the same order writeToParcel writes them; swapping either side
            // would exchange the two fields.
            return new DadosIcarros(in.readString(), in.readString());
        }

        public DadosIcarros[] newArray(int size) {
            return new DadosIcarros[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(nome);
    }
}
