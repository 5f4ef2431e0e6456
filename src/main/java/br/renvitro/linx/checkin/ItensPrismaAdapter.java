package br.renvitro.linx.checkin;

import android.content.Context;

import java.util.List;

import linx.lib.model.Prisma;

/**
 * The prisms found for the check-in: number and colour of each.
 */
public class ItensPrismaAdapter extends ListaTextoAdapter<Prisma> {

    public ItensPrismaAdapter(Context context, List<Prisma> prismas) {
        super(context, prismas);
    }

    @Override
    protected CharSequence texto(Prisma prisma) {
        return prisma.getNumeroPrisma() + " - " + prisma.getCorPrisma();
    }
}
