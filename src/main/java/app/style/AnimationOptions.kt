package app.style

import com.mapbox.bindgen.Value

import java.util.HashMap

class AnimationOptions /**
 * Require use of the {@link AnimationOptionsBuilder} to create AnimationOptions.
 *
 * @param builder The {@link AnimationOptionsBuilder} used to construct this object
 */
    private constructor(builder: AnimationOptionsBuilder) {
    private val duration: Long?
    private val delay: Long?

    init {
        // Values are copied at build time, so later builder changes do not affect a built object.
        duration = builder.getDuration()
        delay = builder.getDelay()
    }

    // Class that allows building of AnimationOptions objects
    class AnimationOptionsBuilder {
        private var duration: Long? = null
        private var delay: Long? = null

        /**
         * @param duration the duration value to be used for the AnimationOptions object
         * @return this
         */
        fun setDuration(duration: Long): AnimationOptionsBuilder {
            this.duration = duration
            return this
        }

        /**
         * @param delay the delay value to be used for the AnimationOptions object
         * @return this
         */
        fun setDelay(delay: Long): AnimationOptionsBuilder {
            this.delay = delay
            return this
        }

        /**
         * @return the duration value to be used for the AnimationOptions object
         */
        fun getDuration(): Long? {
            return duration
        }

        /**
         * @return the delay value to be used for the AnimationOptions object
         */
        fun getDelay(): Long? {
            return delay
        }

        /**
         * @return an AnimationOptions object built with the input configuration
         */
        fun build(): AnimationOptions {
            return AnimationOptions(this)
        }
    }

    /**
     * Obtain a Value class that corresponds to the given AnimationOptions value
     *
     * @return a Value class that corresponds to the given variable
     */
    fun toValue(): Value {
        val valueMap: MutableMap<String, Value> = HashMap()
        // Both keys are always present. An unset delay or duration is sent as 0.
        valueMap["delay"] = Value(0L)
        valueMap["duration"] = Value(0L)
        if (delay != null) {
            valueMap["delay"] = Value(delay)
        }
        if (duration != null) {
            valueMap["duration"] = Value(duration)
        }
        return Value(valueMap)
    }

    // Compares delay and duration only. An unset field does not equal an explicit 0, even though
    // toValue() produces the same Value for both.
    override fun equals(other: Any?): Boolean {
        if (other is AnimationOptions) {
            val animationOptions = other
            return delay == animationOptions.delay &&
                    duration == animationOptions.duration
        }
        return false
    }

    override fun hashCode(): Int {
        // A null Long hashes to 0 here, which keeps hashCode consistent with equals for unset
        // fields.
        var result: Int = duration.hashCode()
        result = 31 * result + delay.hashCode()
        return result
    }
}
