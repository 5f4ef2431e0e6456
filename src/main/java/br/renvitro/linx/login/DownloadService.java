/*
 * Streams a file from a URL to external storage on the IntentService's worker thread. It reports
 * through the ResultReceiver passed in the intent: many UPDATE_PROGRESS sends while bytes arrive,
 * then exactly one RESULT_OK or RESULT_ERRO.
 */
package br.renvitro.linx.login;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Baixa o apk indicado no extra "url" para Download/RenvitroMobile.apk, informando o progresso
 * (UPDATE_PROGRESS, "progress" de 0 a 100) e o resultado (200, ou 5467 com "message") ao
 * ResultReceiver do extra "receiver".
 */
public class DownloadService extends IntentService {

    public static final int UPDATE_PROGRESS = 1;
    public static final int RESULT_OK = 200;
    public static final int RESULT_ERRO = 5467;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle resultado = new Bundle();
        try {
            URLConnection conexao = new URL(intent.getStringExtra("url")).openConnection();
            // getContentLength gives -1 when the server sends no length; progress is then never
            // reported, but the download still runs.
            int tamanho = conexao.getContentLength();
            File arquivo = new File(Environment.getExternalStorageDirectory() + "/Download/" + "RenvitroMobile" + ".apk");
            // This creates the Download folder if it is missing, so the FileOutputStream can open.
            arquivo.getParentFile().mkdirs();

            // FileOutputStream truncates, so each download overwrites the previous apk, and both
            // streams close even when a read fails.
            try (InputStream in = conexao.getInputStream(); OutputStream out = new FileOutputStream(arquivo)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                    total += lidos;
                    if (tamanho > 0) {
                        Bundle progresso = new Bundle();
                        // The total is a long, so the multiplication cannot overflow on large
                        // files. Example: 4,096 of 8,192 bytes gives 409,600 / 8,192 = 50.
                        progresso.putInt("progress", (int) (total * 100 / tamanho));
                        receiver.send(UPDATE_PROGRESS, progresso);
                    }
                }
            }
            receiver.send(RESULT_OK, resultado);
        } catch (Exception e) {
            // Any failure (bad URL, I/O error, missing storage) ends here. getMessage may be null.
            resultado.putString("message", e.getMessage());
            receiver.send(RESULT_ERRO, resultado);
        }
    }
}
