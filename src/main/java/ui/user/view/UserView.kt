package ui.user.view

/** A screen that shows the signed-in user. */
interface UserView {
    fun renderUser()
}
