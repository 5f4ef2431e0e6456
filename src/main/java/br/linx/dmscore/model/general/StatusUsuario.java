package br.linx.dmscore.model.general;

import com.google.gson.annotations.JsonAdapter;

import br.linx.dmscore.util.serializers.StatusUsuarioSerializer;

/** A consultant's status on the reception board; it travels as its number. */
@JsonAdapter(StatusUsuarioSerializer.class)
public enum StatusUsuario {
    DISPONIVEL(0), EM_ATENDIMENTO(1), AUSENTE(2);

    private final int value;

    StatusUsuario(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The status of the given number; null for an unknown number. */
    public static StatusUsuario fromInt(int value) {
        for (StatusUsuario status : values()) {
            if (status.value == value) return status;
        }
        return null;
    }
}
