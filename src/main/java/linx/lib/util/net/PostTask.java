/*
 * Posts one request in the background and passes the UTF-8 text of the reply to the listener on
 * the main thread. The fields terminou, entregue and resposta are the state that onPostExecute and
 * attach share: the result is stored first, then delivered at most once, to whichever listener is
 * present at that moment.
 */
package linx.lib.util.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import linx.lib.util.ErrorHandler;
import linx.lib.util.LDMException;

/**
 * Envia uma requisicao a uma operacao do servidor em segundo plano, mostrando a mensagem de
 * progresso enquanto espera, e entrega o texto da resposta ao {@link OnPostTaskListener} na
 * thread principal. Pode ser desligada de uma activity (detach) e religada a outra (attach) numa
 * mudanca de configuracao; a resposta que chegar nesse meio tempo e entregue no attach.
 */
public class PostTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "PostTask";

    private Activity activity;
    private OnPostTaskListener listener;
    private final Context context;
    private final Object content;
    private final Service.Operation operation;
    private final String mensagem;
    private ProgressDialog progressDialog;
    private boolean terminou, entregue;
    private String resposta;

    public PostTask(Activity activity, OnPostTaskListener listener, Object content, Service.Operation operation) {
        this(activity, listener, content, operation, null);
    }

    public PostTask(Activity activity, OnPostTaskListener listener, Object content, Service.Operation operation,
                    String mensagem) {
        this.activity = activity;
        this.listener = listener;
        // The request uses the application context, so it does not depend on the activity that
        // detach clears.
        this.context = activity.getApplicationContext();
        this.content = content;
        this.operation = operation;
        this.mensagem = mensagem;
    }

    public Service.Operation getOperation() {
        return operation;
    }

    public void attach(Activity activity, OnPostTaskListener listener) {
        this.activity = activity;
        this.listener = listener;
        // If the result arrived while detached, it is delivered now; otherwise the task is still
        // running and the progress dialog is shown again on the new activity.
        if (terminou) entregar();
        else mostrarProgresso();
    }

    public void detach() {
        // The dialog belongs to the old activity, so it is closed before that activity is
        // released.
        fecharProgresso();
        activity = null;
        listener = null;
    }

    @Override
    protected void onPreExecute() {
        mostrarProgresso();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Clears the last recorded communication failure, so a ServiceException built after this
        // call reports this request's error only.
        LDMException.setException(null);
        try {
            byte[] data = HttpRequest.post(context, operation, content);
            // A null body and any exception both end as a null response; the exception is only
            // logged.
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, operation + "\n" + ErrorHandler.stackTraceToString(e));
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        fecharProgresso();
        // terminou and resposta are set before entregar, so when no listener is attached now, a
        // later attach still finds the result.
        terminou = true;
        resposta = response;
        entregar();
    }

    @Override
    protected void onCancelled(String response) {
        fecharProgresso();
        // A cancelled task reports a null response with isResposta false.
        if (listener != null) listener.onTaskFinished(null, content, operation, false);
    }

    private void entregar() {
        // entregue stops a second delivery, for example an attach that comes after onPostExecute
        // has already delivered.
        if (listener == null || entregue) return;
        entregue = true;
        listener.onTaskFinished(resposta, content, operation, true);
    }

    private void mostrarProgresso() {
        // The dialog is indeterminate and cannot be cancelled by the user.
        if (activity == null || mensagem == null || mensagem.isEmpty() || activity.isFinishing()) return;
        progressDialog = ProgressDialog.show(activity, null, mensagem, true, false);
    }

    private void fecharProgresso() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }
}
