package br.renvitro.linx.fichaAtendimento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.renvitro.linx.dashboard.DashboardActivity;

/**
 * Start of the attendance of Toyota branches, where the customer search returns to: it leads to
 * a new sheet's customer search, and back to the dashboard.
 */
public class LeadDigitalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("Lead Digital");
        Button novaFicha = new Button(this);
        novaFicha.setText("Nova Ficha de Atendimento");
        novaFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LeadDigitalActivity.this, BuscaClienteFichaAtendimentoActivity.class));
            }
        });
        setContentView(novaFicha);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DashboardActivity.class));
    }
}
