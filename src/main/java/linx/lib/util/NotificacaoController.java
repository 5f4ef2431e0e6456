/*
 * Keeps the app's notifications as one JSON array, stored in the local database as a single
 * ValidadeOperacao record. Every change reads the whole array through notificacoes, changes it,
 * and writes it back whole through salvar. The public methods that take a MenuItem then recount
 * the unread entries into the menu title.
 */
package linx.lib.util;

import android.view.MenuItem;

import java.util.Date;

import linx.lib.db.DatabaseManager;
import linx.lib.model.ValidadeOperacao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notificacoes do aplicativo (avisos das operacoes concluidas), guardadas no banco local, e o
 * contador das nao lidas no item de menu de notificacoes.
 */
public class NotificacaoController {

    /**
     * Key of the database record that holds the array; every method reads and writes this same
     * record.
     */
    private static final String OPERACAO = "notificacoes";
    private static final String NOTIFICACOES = "Notificacoes";
    private static final String MENSAGEM = "Mensagem";
    private static final String DATA = "Data";
    private static final String LIDA = "Lida";
    private static final String TITULO = "Notificações";

    /**
     * Returns an empty array before anything has been saved. A record without the "Notificacoes"
     * key makes getJSONArray throw.
     */
    private static JSONArray notificacoes(DatabaseManager db) throws JSONException {
        ValidadeOperacao validade = db.getValidadeOperacaoByOperacao(OPERACAO);
        return validade == null ? new JSONArray() : validade.getDados().getJSONArray(NOTIFICACOES);
    }

    private static void salvar(DatabaseManager db, JSONArray notificacoes) throws JSONException {
        // Replaces the whole stored record, so the saved list is always exactly the array passed
        // in.
        db.updateValidadeOperacao(new ValidadeOperacao(OPERACAO, "", new JSONObject().put(NOTIFICACOES, notificacoes),
                new Date(), ""));
    }

    /** Mostra no item de menu quantas notificacoes ainda nao foram lidas. */
    public static void carregarNotificacoes(DatabaseManager db, MenuItem menuItem) throws JSONException {
        // A null menu item makes this a no-op, so adding a notification without a menu does not
        // fail.
        if (menuItem == null) return;
        JSONArray notificacoes = notificacoes(db);
        int naoLidas = 0;
        // getBoolean throws when an entry lacks "Lida"; every entry written by
        // adicionarNotificacao has it.
        for (int i = 0; i < notificacoes.length(); i++)
            if (!notificacoes.getJSONObject(i).getBoolean(LIDA)) naoLidas++;
        // For example, three unread entries give "Notificações (3)", and none give just
        // "Notificações".
        menuItem.setTitle(naoLidas > 0 ? TITULO + " (" + naoLidas + ")" : TITULO);
    }

    public static void marcarNotificacoesComoLidas(DatabaseManager db, MenuItem menuItem) throws JSONException {
        JSONArray notificacoes = notificacoes(db);
        for (int i = 0; i < notificacoes.length(); i++)
            notificacoes.getJSONObject(i).put(LIDA, true);
        // Saves before recounting, so the title reads the stored state and drops its count.
        salvar(db, notificacoes);
        carregarNotificacoes(db, menuItem);
    }

    public static void adicionarNotificacao(DatabaseManager db, MenuItem menuItem, String mensagem) throws JSONException {
        adicionarNotificacao(db, mensagem);
        carregarNotificacoes(db, menuItem);
    }

    public static void adicionarNotificacao(DatabaseManager db, String mensagem) throws JSONException {
        JSONArray notificacoes = notificacoes(db);
        // New entries go at the end, dated in epoch milliseconds and marked unread.
        notificacoes.put(new JSONObject().put(MENSAGEM, mensagem).put(DATA, new Date().getTime()).put(LIDA, false));
        salvar(db, notificacoes);
    }
}
