package br.linx.dmscore.model.token

import com.google.gson.annotations.SerializedName

/** The access token the token service gives for a user and password (OAuth reply). */
data class TokenResponse(
    val access_token: String? = null,
    val token_type: String? = null,
    /** Seconds the token is valid. */
    @SerializedName("expires_in") val expires_token_in: Int = 0
)
