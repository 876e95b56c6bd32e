package app.social

/** Social sign-in providers; providerName is what the token endpoint takes. */
enum class SocialLoginType(val providerName: String) {
    GOOGLE("google")
}
