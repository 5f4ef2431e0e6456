package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A prism (the numbered tag put on a vehicle at the reception): its number and colour. */
public class Prisma {

    private int numeroPrisma;
    private String corPrisma;

    private static class PrismaKeys {
        public static final String NUMERO_PRISMA = "NumeroPrisma";
        public static final String COR_PRISMA = "CorPrisma";
    }

    /** Both keys are required. */
    public Prisma(JSONObject jsonObj) throws JSONException {
        this.numeroPrisma = jsonObj.getInt(PrismaKeys.NUMERO_PRISMA);
        this.corPrisma = jsonObj.getString(PrismaKeys.COR_PRISMA);
    }

    public int getNumeroPrisma() {
        return numeroPrisma;
    }

    public String getCorPrisma() {
        return corPrisma;
    }
}
