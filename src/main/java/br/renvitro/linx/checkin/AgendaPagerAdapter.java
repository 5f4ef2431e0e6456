package br.renvitro.linx.checkin;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.linx.dmscore.model.general.Pagina;

import java.util.List;

/**
 * One AgendaFragment per page of the appointment board. The pages alive in the pager are kept so
 * a search result can be selected on its page.
 */
public class AgendaPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Pagina> paginas;
    private final int intervalo;
    private final AgendaFragment.DataQuadroAgendamentoListener dataListener;
    private final SparseArray<AgendaFragment> fragments = new SparseArray<>();

    public AgendaPagerAdapter(FragmentManager fm, List<Pagina> paginas, int intervalo,
                              AgendaFragment.DataQuadroAgendamentoListener dataListener) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.paginas = paginas;
        this.intervalo = intervalo;
        this.dataListener = dataListener;
    }

    @Override
    public Fragment getItem(int position) {
        return AgendaFragment.newInstance(paginas.get(position), intervalo, dataListener);
    }

    @Override
    public int getCount() {
        return paginas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AgendaFragment fragment = (AgendaFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** Clears the selected cell of every page alive in the pager. */
    public void clearSelections() {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.valueAt(i).getView() != null) fragments.valueAt(i).clearSelection();
        }
    }

    /** Selects the cell at an agenda index of a page; the page must be the pager's current one. */
    public void setSelection(int page, int position) {
        AgendaFragment fragment = fragments.get(page);
        if (fragment != null && fragment.getView() != null) fragment.selectAgenda(position);
    }
}
