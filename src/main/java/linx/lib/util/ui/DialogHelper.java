/*
 * Shows alert, confirmation, date and progress dialogs by adding DialogFragments to a
 * FragmentManager under fixed tags. The static progresso field holds the last progress fragment
 * shown, so dismissProgressDialog can reach it either by tag or by reference. showProgressDialog
 * closes the previous one before adding a new one.
 */
package linx.lib.util.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Date;

/**
 * Dialogs do aplicativo (aviso, confirmacao e progresso), mostrados como DialogFragments.
 */
public class DialogHelper {

    private static final String TAG_ALERTA = "dialog_helper_alerta";
    private static final String TAG_PROGRESSO = "dialog_helper_progresso";
    private static final String TAG_DATA = "dialog_helper_data";

    /**
     * Shared by every caller and screen; it keeps the fragment until dismissProgressDialog sets it
     * to null.
     */
    private static ProgressoFragment progresso;

    /** Ouvinte do botao OK, para quem nao precisa do dialog nem do botao. */
    public interface OnOkDialogListener extends DialogInterface.OnClickListener {
        void onOkClick();

        /**
         * Turns the two-argument click callback into onOkClick, so a lambda only needs to
         * implement that.
         */
        @Override
        default void onClick(DialogInterface dialog, int which) {
            onOkClick();
        }
    }

    public static void showOkDialog(FragmentManager fm, String titulo, String mensagem,
                                    DialogInterface.OnClickListener okListener) {
        // An OK dialog has a single positive button labelled OK; with a null listener the button
        // still closes the dialog.
        show(fm, new AlertaFragment(titulo, mensagem, okListener, null, false), TAG_ALERTA);
    }

    public static void showConfirmDialog(FragmentManager fm, String titulo, String mensagem,
                                         DialogInterface.OnClickListener simListener,
                                         DialogInterface.OnClickListener naoListener) {
        show(fm, new AlertaFragment(titulo, mensagem, simListener, naoListener, true), TAG_ALERTA);
    }

    /** Abre o calendario na data dada; a data escolhida vai ao listener. */
    public static void showDatePickerDialog(FragmentManager fm, Date data,
                                            DatePickerFragment.DatePickerListener listener) {
        show(fm, new DatePickerFragment(data, listener), TAG_DATA);
    }

    public static void showProgressDialog(FragmentManager fm, String mensagem) {
        // Closing first keeps repeated calls from stacking several progress dialogs.
        dismissProgressDialog(fm);
        progresso = new ProgressoFragment(mensagem);
        show(fm, progresso, TAG_PROGRESSO);
    }

    public static void dismissProgressDialog(FragmentManager fm) {
        // The lookup by tag reaches a fragment the system recreated, which the static reference
        // does not point to.
        Fragment f = fm == null ? null : fm.findFragmentByTag(TAG_PROGRESSO);
        if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
        // The tracked fragment is dismissed on its own only when it is not the one found by tag
        // and is still attached, which a non-null getFragmentManager shows.
        if (progresso != null && progresso != f && progresso.getFragmentManager() != null)
            progresso.dismissAllowingStateLoss();
        progresso = null;
    }

    private static void show(FragmentManager fm, DialogFragment dialog, String tag) {
        // Nothing is shown without a live FragmentManager; commitAllowingStateLoss adds the dialog
        // even after the activity saved its state, and such a dialog is then not restored with
        // that state.
        if (fm == null || fm.isDestroyed()) return;
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }

    public static class AlertaFragment extends DialogFragment {
        private String titulo, mensagem;
        private DialogInterface.OnClickListener positivo, negativo;
        private boolean confirmacao;

        /**
         * Used when the system recreates the fragment; onCreateDialog then reads the texts and the
         * mode from the arguments.
         */
        public AlertaFragment() {
        }

        AlertaFragment(String titulo, String mensagem, DialogInterface.OnClickListener positivo,
                       DialogInterface.OnClickListener negativo, boolean confirmacao) {
            this.titulo = titulo;
            this.mensagem = mensagem;
            this.positivo = positivo;
            this.negativo = negativo;
            this.confirmacao = confirmacao;
            // The texts and buttons go in the arguments too, which a recreated dialog gets back.
            Bundle args = new Bundle();
            args.putString("titulo", titulo);
            args.putString("mensagem", mensagem);
            args.putBoolean("confirmacao", confirmacao);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Values in the arguments take precedence over the fields.
            if (getArguments() != null) {
                titulo = getArguments().getString("titulo");
                mensagem = getArguments().getString("mensagem");
                confirmacao = getArguments().getBoolean("confirmacao");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(titulo).setMessage(mensagem)
                    .setPositiveButton(confirmacao ? "Sim" : "OK", positivo);
            // In confirmation mode the positive button reads Sim and a Não button is added with
            // the negative listener; otherwise there is only OK.
            if (confirmacao) builder.setNegativeButton("Não", negativo);
            return builder.create();
        }
    }

    public static class ProgressoFragment extends DialogFragment {
        private String mensagem;

        /**
         * Used when the system recreates the fragment.
         */
        public ProgressoFragment() {
        }

        ProgressoFragment(String mensagem) {
            this.mensagem = mensagem;
            // Not cancellable, so the back key or a touch outside leaves it on screen until
            // dismissProgressDialog.
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(mensagem);
            // Shows a spinner with no percentage.
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
