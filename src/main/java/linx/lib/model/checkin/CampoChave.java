/*
 * Pairs an integer code with a text. It can be built from values, from a JSON object or from a
 * Parcel, and it writes itself back to a Parcel so it can pass between Android components.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** A code and its description, as the spinners list them (toString gives the description). */
public class CampoChave implements Parcelable {

    private int codigo;
    private String descricao;

    private static class CampoChaveKeys {
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
    }

    /**
     * Leaves codigo at 0 and descricao null, so toString returns null until setDescricao is
     * called.
     */
    public CampoChave() {
    }

    public CampoChave(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /** Both keys are required. */
    public CampoChave(JSONObject jsonObj) throws JSONException {
        this(jsonObj.getInt(CampoChaveKeys.CODIGO), jsonObj.getString(CampoChaveKeys.DESCRICAO));
    }

    /**
     * Reads the int and then the string, the same order writeToParcel writes them; changing one
     * side without the other misreads the parcel.
     */
    protected CampoChave(Parcel in) {
        this(in.readInt(), in.readString());
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(descricao);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a CampoChave from a Parcel through this public static field.
     * createFromParcel goes through the protected constructor, and newArray returns an array of
     * nulls.
     */
    public static final Creator<CampoChave> CREATOR = new Creator<CampoChave>() {
        @Override
        public CampoChave createFromParcel(Parcel in) {
            return new CampoChave(in);
        }

        @Override
        public CampoChave[] newArray(int size) {
            return new CampoChave[size];
        }
    };
}
