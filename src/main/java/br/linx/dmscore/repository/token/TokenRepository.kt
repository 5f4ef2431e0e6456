/*
 * Requests a token by grant type, user and password; TokenRepositoryImpl forwards it unchanged.
 */
package br.linx.dmscore.repository.token

import br.linx.dmscore.model.token.TokenResponse
import io.reactivex.Observable

interface TokenRepository {
    fun token(grantType: String, user: String, password: String): Observable<TokenResponse>
}
