/*
 * Builds one ViewPager page per MidiaAssociada: each page inflates the popup layout, fills a
 * Gallery with the media's image URLs through SolicitacaoImagensGalleryAdapter, adds styled text
 * rows and sets the tip text. Tapping a gallery image opens a dialog that loads that URL with
 * Glide. The view fields and midia are overwritten by every instantiateItem call, so they describe
 * the most recently built page, which need not be the visible one. For that reason the click
 * handler asks the fragment for the current pager position.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.renvitro.linx.R;

import com.bumptech.glide.Glide;

import java.util.List;

import linx.lib.model.checkin.MidiaAssociada;
import linx.lib.model.checkin.TextoMidia;

/**
 * Suppresses the warnings raised by the deprecated Gallery widget used for the images.
 */
@SuppressWarnings("deprecation")
public class SolicitacaoMediaPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<MidiaAssociada> midias;
    private MidiaAssociada midia;
    private Context context;
    private TextView tvDicaCerta;
    private LinearLayout llTextos;
    private Gallery gImagens;
    private View rootView;
    private SolicitacaoMidiaPagerFragment fragment;

    private SolicitacaoImagensGalleryAdapter galleryAdapter;

    public SolicitacaoMediaPagerAdapter(Activity activity, List<MidiaAssociada> midias, Context context, SolicitacaoMidiaPagerFragment fragment) {
        this.activity = activity;
        this.midias = midias;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = activity.getLayoutInflater();

        rootView = inflater.inflate(R.layout.checkin_solicitacao_media_popup, container, false);
        // The page's root view itself is added to the container and returned as the page key,
        // which isViewFromObject and destroyItem rely on.
        container.addView(rootView);
        llTextos = (LinearLayout) rootView.findViewById(R.id.ll_checkin_solicitacao_medias_textos);
        tvDicaCerta = (TextView) rootView.findViewById(R.id.tv_checkin_solicitacao_medias_dica_certa);
        gImagens = (Gallery) rootView.findViewById(R.id.g_checkin_solicitacao_medias_imagens);

        midia = midias.get(position);

        //Faz Adapter de imagens da mídia
        galleryAdapter = new SolicitacaoImagensGalleryAdapter(context, activity, midia.getImagens(), false);
        gImagens.setAdapter(galleryAdapter);

        gImagens.setOnItemClickListener(new Gallery.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Here position is the tapped image's index within the current page's image list.
                String urlImagem = midias.get(fragment.retornaPosicaoCorrente()).getImagens().get(position);
                previewImage(view, urlImagem);
            }
        });

        //Faz a lista de textos da mídia
        for(TextoMidia h : midia.getTextos()){
            // Type "T" adds a row "titulo: texto" with the title part bold and coloured; for
            // titulo "Pneu" the spans cover "Pneu: ", characters 0 to 6. Type "D" sets the tip
            // text, so the last "D" entry wins, and other types are skipped.
            if(h.getTipo().equals("T")){
                LinearLayout ll = new LinearLayout(activity);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // These padding values are raw pixels, while the text size below is in dip.
                ll.setPadding(4, 4, 4, 4);
                ll.setOrientation(LinearLayout.HORIZONTAL);

                int colorTitulo = Color.parseColor("#3266BC");
                String texTexto = h.getTitulo() + ": ";
                SpannableString spanTexto = new SpannableString(texTexto + h.getTexto());
                spanTexto.setSpan(new ForegroundColorSpan(colorTitulo), 0, texTexto.length(), 0);
                spanTexto.setSpan(new StyleSpan(Typeface.BOLD), 0, texTexto.length(), 0);
                TextView tvTexto = new TextView(activity);
                tvTexto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvTexto.setText(spanTexto, TextView.BufferType.SPANNABLE);
                ll.addView(tvTexto);
                llTextos.addView(ll);
            }
            else if(h.getTipo().equals("D")){
                tvDicaCerta.setText(h.getTexto());
            }
        }

        return rootView;
    }


    /**
     * Mostrar a imagem em tamanho original ao clicar sobre a mesma.
     */
    public void previewImage(final View v, final String url) {

        final Dialog nagDialog = new Dialog(fragment.getActivity());
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it open; only the close button
        // dismisses it.
        nagDialog.setCancelable(false);
        nagDialog.setContentView(R.layout.preview_image);
        Button btnClose = nagDialog.findViewById(R.id.btnIvClose);
        ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);



        // Glide loads the URL asynchronously into the preview view.
        Glide.with(activity).load(url).into(ivPreview);

        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                nagDialog.dismiss();
            }
        });
        nagDialog.show();

    }

    @Override
    public int getCount() {
        return midias.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg1 == arg0;
    }


}
