/*
 * Shows a DatePickerDialog opened on the given date, or on today when it is null, and passes the
 * picked day to the listener.
 */
package linx.lib.util.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog de escolha de data, aberto em {@link DialogHelper#showDatePickerDialog}; a data escolhida
 * vai ao {@link DatePickerListener}.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /** Recebe a data escolhida. */
    public interface DatePickerListener {
        void onDateChange(Date date);
    }

    private Date data;
    private DatePickerListener listener;

    /**
     * Used when the system recreates the fragment; such an instance has no date and no listener,
     * so it opens on today and onDateSet does nothing.
     */
    public DatePickerFragment() {
    }

    DatePickerFragment(Date data, DatePickerListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        if (data != null) c.setTime(data);
        // Calendar.MONTH is zero-based, the same as the month DatePickerDialog expects.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int ano, int mes, int dia) {
        if (listener == null) return;
        Calendar c = Calendar.getInstance();
        if (data != null) c.setTime(data);
        // Starting from the original date keeps its time of day and replaces only year, month and
        // day, so 10:30 on the old day becomes 10:30 on the picked day.
        c.set(ano, mes, dia);
        listener.onDateChange(c.getTime());
    }
}
