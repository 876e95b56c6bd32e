package subscription

/** The error mask of a phone ride: bit n set means error code n + 1 (1: no location). */
object ErrorMaskUtils {
    fun errorCodes(errorMask: Int): List<Int> = (0 until 31).filter { errorMask and (1 shl it) != 0 }.map { it + 1 }
}
