package linx.lib.model.checkin;

/**
 * The fuel level read at the reception, in eighths of the tank. The level numbers come from the
 * old quarter scale (0 to 4) with the eighths in between added as 5 to 8.
 */
public enum NivelCombustivel {
    EMPTY(0), QUARTER(1), HALF(2), THREE_QUARTERS(3), FULL(4),
    EIGHTH(5), THREE_EIGHTHS(6), FIVE_EIGHTHS(7), SEVEN_EIGHTHS(8);

    private final int level;

    NivelCombustivel(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }

    /** The level of the given number; null for an unknown number. */
    public static NivelCombustivel fromInt(int level) {
        for (NivelCombustivel nivel : values()) {
            if (nivel.level == level) return nivel;
        }
        return null;
    }
}
