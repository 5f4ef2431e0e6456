package linx.lib.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Abas roláveis de um ViewPager, uma por página, cada uma feita do layout dado em
 * setCustomTabViewValorizacao com o código, a descrição e o tipo da página. O adapter do
 * ViewPager implementa {@link TitulosAba} para dar esses textos. Tocar numa aba abre a página;
 * a aba da página atual fica selecionada (setSelected) e visível.
 */
public class SlidingTabLayoutValorizacao extends HorizontalScrollView {

    /** Os textos da aba de cada página. */
    public interface TitulosAba {
        CharSequence getCodigo(int position);

        CharSequence getDescricao(int position);

        CharSequence getTipo(int position);
    }

    private final LinearLayout abas;
    private int layoutAba, idCodigo, idDescricao, idTipo;
    private ViewPager viewPager;

    public SlidingTabLayoutValorizacao(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        abas = new LinearLayout(context);
        addView(abas, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabViewValorizacao(int layoutResId, int codigoViewId, int descricaoViewId, int tipoViewId) {
        layoutAba = layoutResId;
        idCodigo = codigoViewId;
        idDescricao = descricaoViewId;
        idTipo = tipoViewId;
    }

    /** (Re)cria as abas a partir das páginas atuais do adapter do ViewPager. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selecionar(position);
                }
            });
        }
        abas.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        TitulosAba titulos = (TitulosAba) adapter;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View aba = inflater.inflate(layoutAba, abas, false);
            ((TextView) aba.findViewById(idCodigo)).setText(titulos.getCodigo(i));
            ((TextView) aba.findViewById(idDescricao)).setText(titulos.getDescricao(i));
            ((TextView) aba.findViewById(idTipo)).setText(titulos.getTipo(i));
            final int pagina = i;
            aba.setOnClickListener(v -> viewPager.setCurrentItem(pagina));
            abas.addView(aba);
        }
        selecionar(viewPager.getCurrentItem());
    }

    private void selecionar(int position) {
        for (int i = 0; i < abas.getChildCount(); i++) {
            abas.getChildAt(i).setSelected(i == position);
        }
        if (position < abas.getChildCount()) {
            final View aba = abas.getChildAt(position);
            post(() -> smoothScrollTo(aba.getLeft(), 0));
        }
    }
}
