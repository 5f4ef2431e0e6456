package br.linx.dmscore.repository.midiasolicitacao

import br.linx.dmscore.service.midiasolicitacao.MidiaSolicitacaoService

/** The request-media calls, as MidiaSolicitacaoService makes them. */
interface MidiasSolicitacaoRepository : MidiaSolicitacaoService
