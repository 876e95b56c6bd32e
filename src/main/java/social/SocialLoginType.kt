package social

/** See app.social.SocialLoginType. */
typealias SocialLoginType = app.social.SocialLoginType
