package deletebike

/** The delete-bike screen: its buttons (handler, toolbar) and what DeletePresenter tells it. */
interface DeleteBikeView {
    fun showProgress()
    fun onConfirmToggled()
    fun onDeleteBikeClicked()
    fun onBackClicked()
    fun onBikeDeleted()
    fun onDeleteBikeFailed()
}
