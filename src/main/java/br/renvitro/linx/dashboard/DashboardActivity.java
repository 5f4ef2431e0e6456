/*
 * Builds the screen shown after login: a branch spinner filled from the stored login response, and
 * one button per entry of a static label-to-screen map. Picking a branch writes it into static
 * fields of RENVITROMobile and into DMSErrorHandler, so screens opened later read that branch. The
 * action bar offers settings and exit. Pressing back takes the same exit path as the menu. If the
 * starting intent carries the crash flag, a toast tells the user the app was restarted.
 */
package br.renvitro.linx.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.linx.dmscore.util.DMSErrorHandler;
import br.renvitro.linx.R;
import br.renvitro.linx.RENVITROMobile;
import br.renvitro.linx.aprovacaoDescontosOs.BuscarAprovacaoDescontoActivity;
import br.renvitro.linx.aprovacaoProposta.AprovacaoPropostaActivity;
import br.renvitro.linx.checkin.CarregamentoCamposCheckinActivity;
import br.renvitro.linx.avaliacaoSeminovo.AvaliacaoSeminovoListaActivity;
import br.renvitro.linx.configuracoes.ConfiguracaoActivity;
import br.renvitro.linx.fichaAtendimento.BuscaClienteFichaAtendimentoActivity;
import br.renvitro.linx.relatorio.RelatorioVWActivity;
import br.renvitro.linx.consultaEstoque.ConsultaEstoqueActivity;
import br.renvitro.linx.controleDeQualidade.FiltrarOSCQActivity;
import br.renvitro.linx.controleDeQualidade.PainelCQActivity;
import br.renvitro.linx.controleDeQualidade.RelatorioCQActivity;
import br.renvitro.linx.valorizacaoOs.BuscarValorizacaoActivity;
import br.renvitro.linx.encerramentoOs.EncerramentoActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import linx.lib.BravosMobileApp;
import linx.lib.model.Filial;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.ui.ActionBarManager;

/**
 * Tela inicial apos o login: um botao por modulo, abrindo a primeira tela do modulo.
 */
public class DashboardActivity extends Activity {

    // Modulos do aplicativo: rotulo do botao e tela aberta por ele
    private static final Map<String, Class<? extends Activity>> MODULOS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so the buttons appear in the order of these puts. A
        // repeated label would replace its earlier entry, leaving one button fewer.
        MODULOS.put("Aprovação de Descontos", BuscarAprovacaoDescontoActivity.class);
        MODULOS.put("Aprovação de Propostas", AprovacaoPropostaActivity.class);
        MODULOS.put("Ficha de Atendimento", BuscaClienteFichaAtendimentoActivity.class);
        MODULOS.put("Check-in Oficina", CarregamentoCamposCheckinActivity.class);
        MODULOS.put("Relatórios", RelatorioVWActivity.class);
        MODULOS.put("Consulta de Estoque", ConsultaEstoqueActivity.class);
        MODULOS.put("Avaliação de Seminovos", AvaliacaoSeminovoListaActivity.class);
        MODULOS.put("Painel CQ", PainelCQActivity.class);
        MODULOS.put("Controle de Qualidade", FiltrarOSCQActivity.class);
        MODULOS.put("Relatório CQ", RelatorioCQActivity.class);
        MODULOS.put("Valorização de O.S.", BuscarValorizacaoActivity.class);
        MODULOS.put("Encerramento de O.S.", EncerramentoActivity.class);
    }

    /**
     * Set in onCreate and used later by the menu and by back to get the settings and login screen
     * classes.
     */
    private BravosMobileApp ldmApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a BravosMobileApp; any other class throws
        // ClassCastException here.
        ldmApp = (BravosMobileApp) getApplication();
        setContentView(R.layout.dashboard_activity);

        // Filiais do usuario logado: a escolhida passa a ser usada pelo aplicativo todo
        ValidadeOperacao validadeOperacaoLogin = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
        // With no stored login record the spinner gets no adapter and no branch is chosen here,
        // but the module buttons below are still built.
        if (validadeOperacaoLogin != null) {
            try {
                // Parsing the stored data can throw JSONException, which is reported below; the
                // spinner is then skipped and the buttons are still added.
                final RespostaLogin respostaLogin = new RespostaLogin(validadeOperacaoLogin.getDados());
                final List<Filial> filiais = respostaLogin.getFiliais();
                Spinner spFilial = (Spinner) findViewById(R.id.spFilial);
                spFilial.setAdapter(new ArrayAdapter<Filial>(this, android.R.layout.simple_spinner_dropdown_item, filiais));
                // Restores the position saved by the listener, so coming back to this screen shows
                // the branch picked before. For example, if the third branch was chosen, 2 is
                // restored.
                spFilial.setSelection(RENVITROMobile.PosicaoSpinnerFilial);
                // The spinner reports its selection after layout, so this listener also runs for
                // the restored position and reapplies the branch and the error-handler data each
                // time the screen is created.
                spFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter wraps this same list, so the spinner position indexes it
                        // directly.
                        Filial filial = filiais.get(position);
                        RENVITROMobile.FilialOnline = filial;
                        RENVITROMobile.PosicaoSpinnerFilial = position;
                        // Informacoes para usuario no DMSErrorHandler, como no login
                        DMSErrorHandler.setInfo(filial.getCodigoFilial(), filial.getNomeFilial(), filial.getBandeira(), respostaLogin.getUsuario().getCodigoUsuario(), respostaLogin.getUsuario().getNomeUsuario());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } catch (JSONException e) {
                // Shows the parse error through the fragment manager instead of letting it end
                // onCreate.
                ErrorHandler.handle(getFragmentManager(), e);
            }
        }

        LinearLayout llModulos = (LinearLayout) findViewById(R.id.llModulos);
        // Each entry is final, so the click listener keeps its own label and class.
        for (final Map.Entry<String, Class<? extends Activity>> modulo : MODULOS.entrySet()) {
            Button bt = new Button(this);
            bt.setText(modulo.getKey());
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the mapped screen with no extras; each module starts from its own
                    // first screen.
                    startActivity(new Intent(DashboardActivity.this, modulo.getValue()));
                }
            });
            llModulos.addView(bt);
        }

        // O aplicativo foi reiniciado apos um crash
        if (getIntent().getBooleanExtra(RENVITROMobile.KEY_CRASHED, false))
            Toast.makeText(this, "O aplicativo foi reiniciado após um erro.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_dashboard, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.configuracoes_actbar:
                // Opens settings and records this screen's class name as the caller through
                // ConfiguracaoActivity.
                ActionBarManager.config(ldmApp.getConfigClass(), this, false);
                ConfiguracaoActivity.setChamador(getClass().getName());
                return true;
            case R.id.sair_actbar:
                // Leaves toward the login screen class the application provides.
                ActionBarManager.exit(ldmApp.getLoginClass(), this);
                return true;
            default:
                // Items not handled here go to the platform's default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Voltar do dashboard encerra a sessao e retorna ao login.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never just closes this screen: it always goes
        // through the same exit as the menu.
        ActionBarManager.exit(ldmApp.getLoginClass(), this);
    }
}
