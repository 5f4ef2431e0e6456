package linx.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import linx.lib.model.AvaliacaoSeminovoBancoLocal;
import linx.lib.model.PushNotification;
import linx.lib.model.ValidadeOperacao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's local SQLite database. It keeps the last reply of each operation (ValidadeOperacao),
 * so screens can read the login and reuse cached replies, the push notifications already
 * shown, and the used-car appraisals being filled in.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String TABELA_VALIDADE = "ValidadeOperacao";
    private static final String TABELA_NOTIFICACAO = "PushNotification";
    private static final String TABELA_AVALIACAO = "AvaliacaoSemiNovo";

    private final Context context;
    private final String nome;

    public DatabaseManager(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.nome = name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABELA_VALIDADE + " (Operacao TEXT PRIMARY KEY, CodigoUsuario TEXT, "
                + "CodigoFilial TEXT, Dados TEXT, Validade INTEGER)");
        db.execSQL("CREATE TABLE " + TABELA_NOTIFICACAO + " (Id INTEGER PRIMARY KEY, Lida INTEGER, "
                + "CodigoUsuario TEXT)");
        db.execSQL("CREATE TABLE " + TABELA_AVALIACAO + " (CodigoAvaliacao TEXT PRIMARY KEY, Dados TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABELA_VALIDADE);
        db.execSQL("DROP TABLE IF EXISTS " + TABELA_NOTIFICACAO);
        db.execSQL("DROP TABLE IF EXISTS " + TABELA_AVALIACAO);
        onCreate(db);
    }

    /**
     * Keeps one row per operation: the new reply replaces the one stored before, whoever made it.
     */
    public void updateValidadeOperacao(ValidadeOperacao validadeOperacao) {
        ContentValues valores = new ContentValues();
        valores.put("Operacao", validadeOperacao.getOperacao());
        valores.put("CodigoUsuario", validadeOperacao.getCodigoUsuario());
        valores.put("CodigoFilial", validadeOperacao.getCodigoFilial());
        valores.put("Dados", validadeOperacao.getDados().toString());
        valores.put("Validade", validadeOperacao.getValidade().getTime());
        getWritableDatabase().insertWithOnConflict(TABELA_VALIDADE, null, valores,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The last reply stored for the operation, expired or not; null when there is none.
     */
    public ValidadeOperacao getValidadeOperacaoByOperacao(String operacao) {
        return buscarValidade("Operacao = ?", new String[]{operacao});
    }

    /**
     * The reply stored for the operation, user and branch while it is still valid (its validade is
     * later than now); null otherwise.
     */
    public ValidadeOperacao getValidadeOperacaoValida(String operacao, String codigoUsuario, String codigoFilial) {
        return buscarValidade("Operacao = ? AND CodigoUsuario = ? AND CodigoFilial = ? AND Validade > ?",
                new String[]{operacao, codigoUsuario, codigoFilial, String.valueOf(System.currentTimeMillis())});
    }

    private ValidadeOperacao buscarValidade(String selecao, String[] argumentos) {
        Cursor cursor = getReadableDatabase().query(TABELA_VALIDADE,
                new String[]{"Operacao", "CodigoUsuario", "Dados", "Validade", "CodigoFilial"},
                selecao, argumentos, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ValidadeOperacao(cursor.getString(0), cursor.getString(1),
                    new JSONObject(cursor.getString(2)), new Date(cursor.getLong(3)), cursor.getString(4));
        } catch (JSONException e) {
            // Only JSON written by updateValidadeOperacao is stored, so this means a damaged database.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    public void inserirNotificacao(PushNotification pushNotification) {
        ContentValues valores = new ContentValues();
        valores.put("Id", pushNotification.getId());
        valores.put("Lida", pushNotification.isLida() ? 1 : 0);
        valores.put("CodigoUsuario", pushNotification.getCodigoUsuario());
        getWritableDatabase().insertWithOnConflict(TABELA_NOTIFICACAO, null, valores,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean existeNotificacao(long id) {
        Cursor cursor = getReadableDatabase().query(TABELA_NOTIFICACAO, new String[]{"Id"}, "Id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The local record of the appraisal with the code; null when there is none. */
    public AvaliacaoSeminovoBancoLocal getAvaliacaoSemiNovoByCodigoAvaliacao(String codigoAvaliacao) {
        Cursor cursor = getReadableDatabase().query(TABELA_AVALIACAO, new String[]{"Dados"}, "CodigoAvaliacao = ?",
                new String[]{codigoAvaliacao}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AvaliacaoSeminovoBancoLocal avaliacao = new AvaliacaoSeminovoBancoLocal();
            avaliacao.setCodigoAvaliacaoSemiNovo(codigoAvaliacao);
            avaliacao.setDados(new JSONObject(cursor.getString(0)));
            return avaliacao;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
    }

    public void insertAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao) {
        ContentValues valores = new ContentValues();
        valores.put("CodigoAvaliacao", avaliacao.getCodigoAvaliacaoSemiNovo());
        valores.put("Dados", avaliacao.getDados().toString());
        getWritableDatabase().insert(TABELA_AVALIACAO, null, valores);
    }

    public void deleteAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao) {
        getWritableDatabase().delete(TABELA_AVALIACAO, "CodigoAvaliacao = ?",
                new String[]{avaliacao.getCodigoAvaliacaoSemiNovo()});
    }

    public void deleteAllAvaliacaoSemiNovo() {
        getWritableDatabase().delete(TABELA_AVALIACAO, null, null);
    }

    /**
     * Closes and deletes the database file; true when no file is left. This manager must not be
     * used afterwards.
     */
    public boolean drop() {
        close();
        return context.deleteDatabase(nome) || !context.getDatabasePath(nome).exists();
    }
}
