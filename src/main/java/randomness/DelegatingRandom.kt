package randomness

import kotlin.random.Random

/** A Kotlin [Random] that draws its numbers from the java.util.Random that [javaRandom] gives. */
abstract class DelegatingRandom : Random() {
    abstract fun javaRandom(): java.util.Random

    /** The upper [bitCount] bits of one int, as Random's contract asks. */
    override fun nextBits(bitCount: Int): Int = javaRandom().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = javaRandom().nextInt()
}
