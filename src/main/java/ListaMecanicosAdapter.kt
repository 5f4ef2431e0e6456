/*
 * Binds a list of Mecanico objects to list rows, putting each one's codMecanico and nome into two
 * TextViews of an inflated row layout.
 */
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import br.linx.dmscore.R
import br.linx.dmscore.model.oficinasempapel.Mecanico

class ListaMecanicosAdapter (context: Context, private val items: List<Mecanico>): ArrayAdapter<Mecanico>(context,0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A recycled row is reused when the list passes one, and a new row is inflated only when
        // convertView is null; attachToRoot is false because the list attaches the row itself.
        val linearView = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.lista_mecanicos_adapter, parent, false)

        val conteudoLinearLayout = getItem(position)!!
        val tvUsuarioMecanico: TextView = linearView.findViewById(R.id.tvUsuarioMecanico)
        val tvNomeMecanico: TextView = linearView.findViewById(R.id.tvNomeMecanico)

        tvUsuarioMecanico.text = conteudoLinearLayout.codMecanico.toString()
        tvNomeMecanico.text = conteudoLinearLayout.nome

        return linearView
    }
}
