/*
 * Runs a list of OperationContent requests one after another on an AsyncTask worker thread,
 * posting each through HttpRequest.post. Each reply or error is stored back on the same request
 * object. An optional progress dialog, indeterminate and not cancelable, is shown on the Activity
 * while the task runs. The listener then gets the same list, with a flag that tells completion
 * from cancellation.
 */
package linx.lib.util.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Envia em sequencia, em segundo plano, as operacoes de uma lista, mostrando a mensagem de
 * progresso, e entrega a lista (cada operacao com sua resposta ou excecao) ao
 * {@link OnMultiPostTaskListener} na thread principal.
 */
public class MultiPostTask extends AsyncTask<Void, Void, List<OperationContent>> {

    private final Activity activity;
    private final Context context;
    private final OnMultiPostTaskListener listener;
    private final List<OperationContent> requests;
    private final String mensagem;
    private ProgressDialog progressDialog;

    public MultiPostTask(Activity activity, OnMultiPostTaskListener listener, List<OperationContent> requests,
                         String mensagem) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.requests = requests;
        this.mensagem = mensagem;
    }

    @Override
    protected void onPreExecute() {
        // With no message, or with the activity finishing, no dialog is created, and
        // fecharProgresso then has nothing to close.
        if (mensagem != null && !activity.isFinishing())
            progressDialog = ProgressDialog.show(activity, null, mensagem, true, false);
    }

    @Override
    protected List<OperationContent> doInBackground(Void... params) {
        // A failing request does not stop the others: its exception is stored and the loop moves
        // on. A null body counts as a failure, so each request ends with either a UTF-8 response
        // or an exception, in the list's original order.
        for (OperationContent request : requests) {
            try {
                byte[] data = HttpRequest.post(context, request.getOperation(), request.getRequestContent());
                if (data == null) throw new Exception("Sem resposta do servidor.");
                request.setResponseContent(new String(data, StandardCharsets.UTF_8));
            } catch (Exception e) {
                request.setException(e);
            }
        }
        return requests;
    }

    @Override
    protected void onPostExecute(List<OperationContent> responses) {
        fecharProgresso();
        listener.onMultiTaskFinished(responses, true);
    }

    @Override
    protected void onCancelled(List<OperationContent> responses) {
        fecharProgresso();
        listener.onMultiTaskFinished(responses, false);
    }

    private void fecharProgresso() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }
}
