/*
 * Implements the ACRA sender by turning a crash report into an email draft in the user's mail app.
 * The report is sent only if the report settings hold an address. The user still has to send the
 * draft; nothing is mailed automatically.
 */
package linx.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.util.Map;

/**
 * Envia o relatorio de erro do ACRA por e-mail ao endereco da configuracao de relatorios.
 */
public class EmailSender implements ReportSender {

    private final Context context;

    public EmailSender(Context context) {
        this.context = context;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        String email = PreferenceHelper.getReportEmail(context);
        // With no address configured the report is dropped without an error, so ACRA treats it as
        // sent.
        if (email == null || email.trim().isEmpty()) return;

        StringBuilder corpo = new StringBuilder();
        // Writes one "FIELD: value" line per report entry.
        for (Map.Entry<ReportField, String> campo : report.entrySet())
            corpo.append(campo.getKey()).append(": ").append(campo.getValue()).append('\n');

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email.trim(), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " - relatório de erro");
        intent.putExtra(Intent.EXTRA_TEXT, corpo.toString());
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // For example, when no email app can handle the intent, the failure reaches ACRA as a
            // ReportSenderException.
            throw new ReportSenderException("Não foi possível enviar o relatório por e-mail.", e);
        }
    }
}
