package app.login

/** The social sign-in providers: [app.social.SocialLoginType]. */
typealias SocialLoginType = app.social.SocialLoginType
