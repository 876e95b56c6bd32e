package com.privalio.component.login

/** The short "no internet connection" notice: the message and a close button. */
class NoInternetMicroFloatrActivity : NoInternetFloatrActivity() {
    override val full = false
}
