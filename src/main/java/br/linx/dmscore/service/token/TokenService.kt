/*
 * Posts the grant type, user name and password as form-encoded fields to the token endpoint, and
 * reads the reply as a TokenResponse.
 */
package br.linx.dmscore.service.token

import br.linx.dmscore.model.token.TokenResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TokenService {
    @FormUrlEncoded
    @POST("token")
    fun token(
        @Field("grant_type") grantType: String,
        @Field("username") username: String,
        @Field("password") password: String
    ): Observable<TokenResponse>
}
