/*
 * Implements every request-media call by delegating to the given MidiaSolicitacaoService. The
 * constructor parameter is not a property, so only the delegation uses it.
 */
package br.linx.dmscore.repositoryImp.midiasolicitacao

import br.linx.dmscore.repository.midiasolicitacao.MidiasSolicitacaoRepository
import br.linx.dmscore.service.midiasolicitacao.MidiaSolicitacaoService

class MidiasSolicitacaoRepositoryImpl(service: MidiaSolicitacaoService) :
    MidiasSolicitacaoRepository, MidiaSolicitacaoService by service
