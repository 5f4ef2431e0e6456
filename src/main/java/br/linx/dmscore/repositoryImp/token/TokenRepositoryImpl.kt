/*
 * Forwards each token request to TokenService with its three arguments in the same order,
 * returning that call's Observable unchanged.
 */
package br.linx.dmscore.repositoryImp.token

import br.linx.dmscore.repository.token.TokenRepository
import br.linx.dmscore.service.token.TokenService

class TokenRepositoryImpl(private val service: TokenService) : TokenRepository {
    override fun token(grantType: String, user: String, password: String) = service.token(grantType, user, password)
}
