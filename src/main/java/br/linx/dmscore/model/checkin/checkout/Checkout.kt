package br.linx.dmscore.model.checkin.checkout

/** A checkout checklist category as the company configures it, with its items. */
data class BuscarChecklistCheckoutResposta(
    val Categoria: Int = 0,
    val Descricao: String? = null,
    val Imagem: String? = null,
    val Itens: List<ItemChecklistCheckout> = ArrayList()
)

data class ItemChecklistCheckout(val Item: Int = 0, val Descricao: String? = null)

/** The checkout answers of a category; each item is "S" (ok) or "N". */
data class Categorias(val Categoria: Int = 0, val Itens: MutableList<ItemCheckout> = ArrayList())

data class ItemCheckout(val Item: Int = 0, val ItemOk: String? = null)

/** Request saving a check-in's checkout; the reply is the checkout number. */
data class SalvarCheckoutParametros(
    var Empresa: Int = 0,
    var Revenda: Int = 0,
    var NroCheckin: Int = 0,
    var NroOs: Int? = null,
    var Categorias: MutableList<Categorias> = ArrayList()
)

/** Request of the checkout's PDF, also mailed to [Email] when given. */
data class GeraPDFCheckoutParametros(val Empresa: Int, val Revenda: Int, val NroCheckout: Int, val Email: String?)

/** The client's signature of a checkout, a Base64 image. */
data class SalvarAssinaturaCheckoutParametros(val Empresa: Int, val Revenda: Int, val NroCheckout: Int, val Assinatura: String)

data class VincularOSCheckoutParametros(val Empresa: Int, val Revenda: Int, val NroCheckout: Int, val NroOs: Int)

/** Links service orders to a check-in. */
data class VincularOSCheckinParametros(val Empresa: Int, val Revenda: Int, val NroCheckin: Int, val NrosOS: List<Int>)

/**
 * The data of a check-in for its checkout: the checkout already made, if any, the client and
 * the vehicle.
 */
data class BuscarDadosCheckoutResposta(
    val Checkout: Checkout? = null,
    val Cliente: ClienteCheckout = ClienteCheckout(),
    val Veiculo: VeiculoCheckout = VeiculoCheckout()
)

data class Checkout(
    val NroCheckout: Int = 0,
    val Assinatura: String? = null,
    val Categorias: List<Categorias> = ArrayList()
)

/** The client of a check-in; [DataNascimento] is "dd/MM/yyyy" or empty. */
data class ClienteCheckout(
    val Cliente: Int? = null,
    val Nome: String? = null,
    val CpfCnpj: String? = null,
    val DataNascimento: String? = null,
    val Cep: String? = null,
    val TipoVia: String? = null,
    val Endereco: String? = null,
    val Bairro: String? = null,
    val Cidade: String? = null,
    val Uf: String? = null,
    val DddTelefone: String? = null,
    val Telefone: String? = null,
    val DddCelular: String? = null,
    val Celular: String? = null,
    val Email: String? = null
)

data class VeiculoCheckout(
    val Placa: String? = null,
    val Chassi: String? = null,
    val Modelo: String? = null,
    val DescricaoModelo: String? = null,
    val AnoFabricacao: Int = 0,
    val AnoModelo: Int = 0,
    val TipoCombustivel: String? = null,
    val Cor: String? = null,
    val Quilometragem: Int = 0
)
