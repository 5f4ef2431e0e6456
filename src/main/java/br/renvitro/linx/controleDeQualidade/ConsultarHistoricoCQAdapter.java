/*
 * Turns the history questions into the two parallel structures SimpleExpandableListAdapter needs:
 * one map per group and, at the same index, a list of maps for its children. Group maps bind
 * "titulo" to the expandable row's text, and child maps bind "titulo" and "observacao" to the two
 * texts of a two-line row.
 */
package br.renvitro.linx.controleDeQualidade;

import android.app.Activity;
import android.widget.SimpleExpandableListAdapter;

import br.linx.dmscore.model.controlequalidade.historico.PerguntaConsultarHistorico;
import br.linx.dmscore.model.controlequalidade.respostachecklist.ChecklistCQ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer's quality-control history: one group per item of each work order ("O.S. 6001 -
 * description"), its answers below it (date, inspector, OK/NOK/N/A, adjustment, observation).
 */
public class ConsultarHistoricoCQAdapter extends SimpleExpandableListAdapter {

    public ConsultarHistoricoCQAdapter(Activity activity, List<PerguntaConsultarHistorico> perguntas) {
        super(activity, grupos(perguntas), android.R.layout.simple_expandable_list_item_1, new String[]{"titulo"},
                new int[]{android.R.id.text1}, respostas(perguntas), android.R.layout.simple_list_item_2,
                new String[]{"titulo", "observacao"}, new int[]{android.R.id.text1, android.R.id.text2});
    }

    private static List<Map<String, String>> grupos(List<PerguntaConsultarHistorico> perguntas) {
        List<Map<String, String>> grupos = new ArrayList<>();
        for (PerguntaConsultarHistorico p : perguntas)
            grupos.add(Collections.singletonMap("titulo", "O.S. " + p.getNroOs() + " - " + p.getDescricao()));
        return grupos;
    }

    private static List<List<Map<String, String>>> respostas(List<PerguntaConsultarHistorico> perguntas) {
        List<List<Map<String, String>>> respostas = new ArrayList<>();
        for (PerguntaConsultarHistorico p : perguntas) {
            List<Map<String, String>> linhas = new ArrayList<>();
            for (ChecklistCQ r : p.getRespostas()) {
                Map<String, String> linha = new HashMap<>();
                char s = r.getSituacao();
                // Situacao 'S' gives OK, 'N' gives NOK and any other character N/A, and ajuste 'S'
                // appends the note, so 'N' with ajuste 'S' reads "<date> - <user>: NOK (ajuste
                // feito)".
                linha.put("titulo", r.getDtaRealizacaoFormatada() + " - " + r.getUsuarioCQ() + ": " + (s == 'S' ? "OK" : s == 'N' ? "NOK" : "N/A")
                        + (r.getAjusteFeito() == 'S' ? " (ajuste feito)" : ""));
                linha.put("observacao", r.getObservacao());
                linhas.add(linha);
            }
            // Added even when a question has no answers, so children list i always belongs to
            // group i.
            respostas.add(linhas);
        }
        return respostas;
    }
}
