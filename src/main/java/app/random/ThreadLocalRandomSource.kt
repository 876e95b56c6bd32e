/*
 * Supplies randomness from the calling thread's ThreadLocalRandom through the DelegatingRandom
 * contract.
 */
package app.random

import randomness.DelegatingRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : DelegatingRandom() {

    /**
     * Fetched on every call and never cached, so each thread uses its own generator.
     */
    override fun javaRandom(): Random = ThreadLocalRandom.current()

    override fun nextInt(from: Int, untilExclusive: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, untilExclusive)
    }
}
