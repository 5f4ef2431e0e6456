/*
 * Dialog click listener that runs the base class click handling first and then finishes the
 * check-in activity it was built with, closing that screen.
 */
package br.renvitro.linx.checkin;

import android.content.DialogInterface;

import linx.lib.util.ui.BaseOnClickListener;

class CheckinActivityFinishListener extends BaseOnClickListener {
	final CheckinActivity checkinActivity;

	CheckinActivityFinishListener(CheckinActivity checkinActivity) {
        super();
        this.checkinActivity = checkinActivity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        this.checkinActivity.finish();
    }
}
