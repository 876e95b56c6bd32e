package app.rating

/** A rating of 1 to 5 was picked. */
interface RatingListener {
    fun onRatingChanged(rating: Int)
}
