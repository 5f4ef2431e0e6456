/*
 * Dialog click listener that calls encerraGeraNotaEntradaVeiculo on the check-in activity it was
 * built with. Unlike the finish listener, it does not run the base onClick first.
 */
package br.renvitro.linx.checkin;

import android.content.DialogInterface;

import linx.lib.util.ui.BaseOnClickListener;

class CheckinActivityEncerraNotaListener extends BaseOnClickListener {
	final CheckinActivity checkinActivity;

	CheckinActivityEncerraNotaListener(CheckinActivity checkinActivity) {
        super();
        this.checkinActivity = checkinActivity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.checkinActivity.encerraGeraNotaEntradaVeiculo();
    }
}
