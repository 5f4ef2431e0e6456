package br.linx.dmscore.model.checkin.buscarClienteCheckin

import java.util.Date

/**
 * A client of the DMS as the client searches return it (check-in, attendance sheet, used-car
 * appraisal) and as the check-in saves it; Gson reads and writes it under the property names.
 * From Java the CPF/CNPJ is read with getCpfCNPJ and written with setCgcCpf, and the area codes
 * are read with getdddTelefone and getdddCelular. [tpPessoa] is "F" (person) or "J" (company);
 * [alterado] marks data the user has just edited and saves.
 */
data class Cliente(
    var codigoCliente: Int? = null,
    var nomeCliente: String? = null,
    var clienteMarca: String? = null,
    @set:JvmName("setCgcCpf") var cpfCNPJ: String? = null,
    var telefone: String? = null,
    @get:JvmName("getdddTelefone") var dddTelefone: String? = null,
    var celular: String? = null,
    @get:JvmName("getdddCelular") var dddCelular: String? = null,
    var comercial: String? = null,
    var ramal: Int? = 0,
    var email: String? = null,
    var endereco: String? = null,
    var cidade: String? = null,
    var tipoVia: String? = null,
    var estado: String? = null,
    var consultor: String? = null,
    var nroNegocio: Int = 0,
    var sexo: String? = null,
    var cep: String? = null,
    var dataNascimento: Date? = null,
    var bairro: String? = null,
    var formaContato: Int = 0,
    var tpPessoa: String? = null,
    var complementoEndereco: String? = null,
    var alterado: Boolean = false
) {
    /** The client of a check-in as the check-in's data reply gives it. */
    constructor(
        cpfCNPJ: String?, codigoCliente: Int?, nomeCliente: String?, dataNascimento: Date?, cep: String?,
        tipoVia: String?, endereco: String?, bairro: String?, cidade: String?, estado: String?,
        dddTelefone: String?, telefone: String?, dddCelular: String?, celular: String?, email: String?
    ) : this(
        codigoCliente = codigoCliente, nomeCliente = nomeCliente, cpfCNPJ = cpfCNPJ, telefone = telefone,
        dddTelefone = dddTelefone, celular = celular, dddCelular = dddCelular, email = email,
        endereco = endereco, cidade = cidade, tipoVia = tipoVia, estado = estado, cep = cep,
        dataNascimento = dataNascimento, bairro = bairro, alterado = false
    )
}
