/*
 * Loading screen for the check-in flow. On creation it reads the stored login result, then posts a
 * request for the check-in form fields of the current branch. When the service answers with an OK
 * status, the raw response is saved in preferences and the reception screen opens in place of this
 * one. Parse errors and non-OK answers go to the error handler, and a failed call is not handled
 * here.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import br.renvitro.linx.RENVITROMobile;

import linx.lib.BravosMobileApp;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.checkin.CarregarCamposCheckinResposta;
import linx.lib.model.login.RespostaLogin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.OnPostTaskListener;
import linx.lib.util.net.PostTask;
import linx.lib.util.net.Service;
import linx.lib.util.net.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class CarregamentoCamposCheckinActivity extends Activity implements OnPostTaskListener {
	private BravosMobileApp ldmApp;
	private FragmentManager fragManager;
	private OnPostTaskListener listener;
	private RespostaLogin respostaLogin;
	private PostTask carregarCamposTask;

	final private static String MSG_CARREGAR_CAMPOS = "Carregando campos do checkin...";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ldmApp = (BravosMobileApp) getApplication();
		fragManager = getFragmentManager();
		listener = this;

		carregarDadosLogin();
		carregarCamposCheckin();
	}
	
	private void carregarDadosLogin() {
		// Reads the record saved under the "efetuarLogin" operation. A parse failure is reported
		// but does not stop the field request that follows in onCreate.
		ValidadeOperacao op = ldmApp.getDatabaseManager().getValidadeOperacaoByOperacao("efetuarLogin");
		try {
			this.respostaLogin = new RespostaLogin(op.getDados());
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}
	}
	
	
    private void carregarCamposCheckin() {
		try {
			JSONObject dados = new JSONObject();

	        dados.put("Filial", RENVITROMobile.getFilial().toJsonObject());

	        // The activity serves as both the context and the listener, so the answer comes back
	        // through onTaskFinished below.
	        carregarCamposTask = new PostTask(CarregamentoCamposCheckinActivity.this, listener, dados.toString(), Service.Operation.CARREGAR_CAMPOS_CHECKIN, MSG_CARREGAR_CAMPOS);
			carregarCamposTask.execute();
		} catch (JSONException e) {
			ErrorHandler.handle(fragManager, e);
		}
    }

    @Override
	public void onTaskFinished(String response, Object attachment, Service.Operation op, boolean success) {
		if (success && response != null) {
			try {
				CarregarCamposCheckinResposta resposta = new CarregarCamposCheckinResposta(new JSONObject(response));
				if (resposta.getResposta().isOk()) {
					// The whole response string is stored as received, before the next screen
					// starts.
					PreferenceHelper.setCarregarCamposCheckinResponse(this, response);
					startActivity(new Intent(this, RecepcaoActivity.class));
					// Finishing removes this loading screen, so leaving the reception screen does
					// not return here.
					finish();
	        	} else {
	        		ErrorHandler.handle(fragManager, new ServiceException(resposta.getResposta()));
	        	}
			} catch (JSONException e) {
				ErrorHandler.handle(fragManager, e);
			}
		}
	}

}
