package linx.lib.model;

/** Kind of a date value: a day only ("dd/MM/yyyy") or a day with its time. */
public enum TipoDado {
    DATA, DATA_HORA
}
