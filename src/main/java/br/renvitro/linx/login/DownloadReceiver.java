/*
 * Splits what DownloadService sends into two paths. Progress updates go to the ProgressDialog, and
 * every other result code goes to the Receiver callback. Both run on the Handler's thread.
 */
package br.renvitro.linx.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Recebe do DownloadService o progresso, mostrado no ProgressDialog, e repassa o resultado
 * final (200 ou 5467) ao Receiver.
 */
public class DownloadReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private final ProgressDialog progressDialog;
    private final Receiver receiver;

    public DownloadReceiver(Handler handler, ProgressDialog progressDialog, Receiver receiver) {
        super(handler);
        this.progressDialog = progressDialog;
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // UPDATE_PROGRESS is the only code handled here, so RESULT_OK, RESULT_ERRO and any other
        // code are passed on unchanged.
        if (resultCode == DownloadService.UPDATE_PROGRESS)
            progressDialog.setProgress(resultData.getInt("progress"));
        else
            receiver.onReceiveResult(resultCode, resultData);
    }
}
