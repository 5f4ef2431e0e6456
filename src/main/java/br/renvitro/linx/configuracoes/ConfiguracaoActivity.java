package br.renvitro.linx.configuracoes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import br.linx.dmscore.AppPreferences;
import br.renvitro.linx.R;

import linx.lib.model.configuracao.Set;

/**
 * Tela de configuracoes: endereco do servidor (IP ou FQDN), porta, HTTPS, modo demonstracao,
 * monitor SQL, log de erros, camera e e-mail de relatorios, gravados nas SharedPreferences padrao
 * que o PreferenceHelper le. Ao sair (voltar ou salvar) retorna a tela que a chamou.
 */
public class ConfiguracaoActivity extends Activity {

    private static final String MONITOR_SQL = "monitor_sql";

    // Nome da classe da tela que abriu as configuracoes
    private static String chamador;

    private EditText etIp, etFqdn, etPorta, etEmail;
    private CheckBox cbFqdn, cbHttps, cbDemo, cbMonitorSql, cbReportLog, cbCamera;
    private SharedPreferences prefs;

    public static void setChamador(String className) {
        chamador = className;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_activity);
        setTitle("Configurações");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        etIp = (EditText) findViewById(R.id.etIp);
        etFqdn = (EditText) findViewById(R.id.etFqdn);
        etPorta = (EditText) findViewById(R.id.etPorta);
        etEmail = (EditText) findViewById(R.id.etEmail);
        cbFqdn = (CheckBox) findViewById(R.id.cbFqdn);
        cbHttps = (CheckBox) findViewById(R.id.cbHttps);
        cbDemo = (CheckBox) findViewById(R.id.cbDemo);
        cbMonitorSql = (CheckBox) findViewById(R.id.cbMonitorSql);
        cbReportLog = (CheckBox) findViewById(R.id.cbReportLog);
        cbCamera = (CheckBox) findViewById(R.id.cbCamera);

        etIp.setText(texto(Set.NET_IP.key(), Set.NET_IP.defValue()));
        etFqdn.setText(texto(Set.NET_FQDN.key(), Set.NET_FQDN.defValue()));
        etPorta.setText(texto(Set.NET_PORT.key(), Set.NET_PORT.defValue()));
        etEmail.setText(texto(Set.REPORT_EMAIL.key(), Set.REPORT_EMAIL.defValue()));
        cbFqdn.setChecked(Boolean.parseBoolean(texto(Set.NET_ENABLE_FQDN.key(), Set.NET_ENABLE_FQDN.defValue())));
        cbHttps.setChecked(Boolean.parseBoolean(texto(Set.NET_HTTPS.key(), Set.NET_HTTPS.defValue())));
        cbDemo.setChecked(Boolean.parseBoolean(texto(Set.VIEW_DEMO.key(), Set.VIEW_DEMO.defValue())));
        cbMonitorSql.setChecked(Boolean.parseBoolean(texto(MONITOR_SQL, "false")));
        cbReportLog.setChecked(Boolean.parseBoolean(texto(Set.REPORT_LOG.key(), Set.REPORT_LOG.defValue())));
        cbCamera.setChecked(Boolean.parseBoolean(texto(Set.BUILD_IN_CAMERA.key(), Set.BUILD_IN_CAMERA.defValue())));

        // O endereco do servidor so pode ser alterado quando o chamador permite (tela de login)
        boolean netEditavel = getIntent().getBooleanExtra(Set.EXTRA_IS_NET_EDITABLE, true);
        for (View v : new View[]{etIp, cbFqdn, etFqdn, etPorta, cbHttps})
            v.setEnabled(netEditavel);

        ((Button) findViewById(R.id.btSalvar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
                voltar();
            }
        });
    }

    // Valor gravado como texto ou booleano
    private String texto(String key, String defValue) {
        Object valor = prefs.getAll().get(key);
        return valor == null ? defValue : valor.toString();
    }

    private void salvar() {
        prefs.edit()
                .putString(Set.NET_IP.key(), etIp.getText().toString().trim())
                .putString(Set.NET_FQDN.key(), etFqdn.getText().toString().trim())
                .putString(Set.NET_PORT.key(), etPorta.getText().toString().trim())
                .putString(Set.REPORT_EMAIL.key(), etEmail.getText().toString().trim())
                .putBoolean(Set.NET_ENABLE_FQDN.key(), cbFqdn.isChecked())
                .putBoolean(Set.NET_HTTPS.key(), cbHttps.isChecked())
                .putBoolean(Set.VIEW_DEMO.key(), cbDemo.isChecked())
                .putBoolean(MONITOR_SQL, cbMonitorSql.isChecked())
                .putBoolean(Set.REPORT_LOG.key(), cbReportLog.isChecked())
                .putBoolean(Set.BUILD_IN_CAMERA.key(), cbCamera.isChecked())
                .commit();

        AppPreferences.setMonitor_sql(cbMonitorSql.isChecked());
        AppPreferences.setReport_log(cbReportLog.isChecked());
    }

    @Override
    public void onBackPressed() {
        voltar();
    }

    // Retorna a tela chamadora, reaproveitando a instancia que estiver na pilha
    private void voltar() {
        if (chamador != null) {
            Intent intent = new Intent();
            intent.setClassName(this, chamador);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
