package networking.sources.foreca

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// -------- Token --------
@Serializable
data class TokenResponse(
    @SerialName("access_token") val accessToken: String
)
