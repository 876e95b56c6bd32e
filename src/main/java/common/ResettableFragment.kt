package common

/** A screen that puts its layout back when the soft keyboard goes away or comes up. */
interface ResettableFragment {
    fun resetLayout()
}
