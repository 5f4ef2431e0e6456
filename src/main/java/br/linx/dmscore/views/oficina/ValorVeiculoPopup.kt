package br.linx.dmscore.views.oficina

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText

/**
 * Asks for the vehicle's value when the server needs it to issue the vehicle's entry invoice.
 * The caller adds the confirming button and reads the value with [getValorVeiculo].
 */
class ValorVeiculoPopup(private val context: Context) {

    private var campoValor: EditText? = null

    /** A dialog showing the server's [mensagem] and a field for the value. */
    fun buildValorVeiculoPopup(activity: Activity, mensagem: String): AlertDialog.Builder {
        val campo = EditText(context)
        campo.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        campo.hint = "Valor do veículo"
        campoValor = campo
        return AlertDialog.Builder(activity).setTitle("Atenção!").setMessage(mensagem).setView(campo)
            .setNegativeButton("Cancelar", null)
    }

    /** The typed value ("1500,50" or "1500.50"); null when none or not a number. */
    fun getValorVeiculo(): Double? = campoValor?.text?.toString()?.trim()?.replace(',', '.')?.toDoubleOrNull()
}
