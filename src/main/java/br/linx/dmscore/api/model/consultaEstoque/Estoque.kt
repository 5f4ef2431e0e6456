package br.linx.dmscore.api.model.consultaEstoque

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A stock vehicle as the search gives it. New cars ([novo]) are found by [modelo], used ones by
 * [chassi]; [fotosVeiculo] are the ids of its photos and [fotoCapa] the cover's. It travels
 * between the screens as its JSON.
 */
class Estoque(
    var veiculo: Int? = null,
    var empresa: Int? = null,
    var revenda: Int? = null,
    var nomeFilial: String? = null,
    var novo: Boolean? = null,
    var marca: String? = null,
    var familia: String? = null,
    var modelo: String? = null,
    var descricaoModelo: String? = null,
    var anoFabricacao: Int? = null,
    var anoModelo: Int? = null,
    var combustivel: String? = null,
    var preco: Double? = null,
    var quilometragem: Int? = null,
    var diasEmEstoque: Int? = null,
    var chassi: String? = null,
    var placa: String? = null,
    var corExterna: String? = null,
    var opcionais: MutableList<String> = ArrayList(),
    var localizacao: String? = null,
    var situacao: String? = null,
    var disponibilidade: DisponibilidadeVeiculo = DisponibilidadeVeiculo(),
    var fotosVeiculo: MutableList<Long> = ArrayList(),
    var fotoCapa: Long? = null,
    var pedidoFabrica: String? = null
) : Parcelable {

    fun toVeiculoAdapter() = VeiculoAdapter(nomeFilial, disponibilidade.cor, anoModelo, descricaoModelo, preco, corExterna,
        quilometragem, diasEmEstoque, placa, chassi, fotoCapa?.toString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(GSON.toJson(this))

    companion object {
        /** The family and branch of the entry that stands for the pages not loaded yet. */
        const val CARREGANDO = "loading"
        private val GSON = Gson()

        @JvmStatic
        fun carregando() = Estoque(familia = CARREGANDO, nomeFilial = CARREGANDO)

        @JvmStatic
        fun toVeiculosAdapter(veiculos: List<Estoque>) = veiculos.map { it.toVeiculoAdapter() }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Estoque> {
            override fun createFromParcel(source: Parcel): Estoque = GSON.fromJson(source.readString(), Estoque::class.java)
            override fun newArray(size: Int) = arrayOfNulls<Estoque>(size)
        }
    }
}

/** The vehicle's availability, shown in its colour ([cor], "#rrggbb"). */
class DisponibilidadeVeiculo(var codigo: String? = null, var descricao: String? = null, var cor: String? = null)
