/*
 * Shows a titled popup that pages through the media of one PacoteMidias with a ViewPager backed by
 * SolicitacaoMediaPagerAdapter, plus previous and next arrow layouts. The media list and title
 * come only from the constructor taking the pacote; onCreateView inflates the layout and finds the
 * views, and onViewCreated wires the adapter and arrows. Arrow visibility is updated on each page
 * change, and retornaPosicaoCorrente lets the adapter learn which page a tapped image belongs to.
 */
package br.renvitro.linx.checkin;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.renvitro.linx.R;

import java.util.List;

import linx.lib.model.checkin.MidiaAssociada;
import linx.lib.model.checkin.PacoteMidias;

public class SolicitacaoMidiaPagerFragment extends Fragment {

    private static final int NUM_PAGES = 5;
    private ViewPager vpPager;

    private List<MidiaAssociada> midias;
    private SolicitacaoMediaPagerAdapter midiasPageAdapter;
    private View rootView;
    private TextView tvTitulo;
    private LinearLayout ibAnterior;
    private LinearLayout ibProximo;
    private String titulo;

    /**
     * For the framework, which recreates the popup's fragment with the screen. The popup is closed
     * then, so a fragment without media shows nothing.
     */
    public SolicitacaoMidiaPagerFragment() {
    }

    @SuppressLint("ValidFragment")
    public SolicitacaoMidiaPagerFragment(PacoteMidias pacote) {
        this.midias = pacote.getMidias();
        titulo = pacote.getTituloPacote();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning null means there is no view, so the framework skips onViewCreated and the
        // fields used there stay unset.
        if (midias == null)
            return null;
        rootView = inflater.inflate(R.layout.checkin_solicitacao_popup_view_pager, container, false);
        tvTitulo = (TextView) rootView.findViewById(R.id.tv_checkin_solicitacao_popup_titulo);
        ibAnterior = (LinearLayout) rootView.findViewById(R.id.ll_checkin_solicitacao_pager_anterior);
        ibProximo = (LinearLayout) rootView.findViewById(R.id.ll_checkin_solicitacao_pager_proximo);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tvTitulo.setText(titulo);

        //Faz o Adapter dos pacotes de midia
        midiasPageAdapter = new SolicitacaoMediaPagerAdapter(getActivity(), midias, getActivity().getApplicationContext(), this);
        vpPager = (ViewPager) view.findViewById(R.id.vp_checkin_solicitacao);

        vpPager.setAdapter(midiasPageAdapter);

        // The arrows follow the current page: "anterior" shows after the first page, and
        // "próximo" shows before the last page.
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                vpPager.setCurrentItem(arg0);

                if(vpPager.getCurrentItem() > 0){
                    ibAnterior.setVisibility(View.VISIBLE);
                } else {
                    ibAnterior.setVisibility(View.INVISIBLE);
                }
                // Example with three media: on page 2 the test 2 < 2 fails and "próximo" hides; on
                // page 1 both arrows show.
                if(vpPager.getCurrentItem() < midias.size() - 1){
                    ibProximo.setVisibility(View.VISIBLE);
                } else {
                    ibProximo.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        //Faz a seta de página anterior

        ibAnterior.setVisibility(View.INVISIBLE);

        // With two or more media the next arrow is made fully opaque; with one or none both arrows
        // are hidden.
        if(midias.size() > 1){
            ibProximo.setAlpha((float) 1);
        } else {
            ibAnterior.setVisibility(View.INVISIBLE);
            ibProximo.setVisibility(View.INVISIBLE);
        }

        ibAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded with the same bounds as the visibility rules, so taps at either end do
                // nothing.
                if(vpPager.getCurrentItem() > 0){
                    vpPager.setCurrentItem(vpPager.getCurrentItem() - 1);
                }

            }
        });

        ibProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vpPager.getCurrentItem() < midias.size()-1){
                    vpPager.setCurrentItem(vpPager.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * Valid only after onViewCreated has set the pager; the adapter calls it from gallery taps.
     */
    public int retornaPosicaoCorrente() {
        return vpPager.getCurrentItem();
    }
}
