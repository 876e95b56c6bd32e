/*
 * Holds fixed connection settings, made only through Builder. Any setter not called keeps its
 * default: one connection, a 10 s timeout, no retries and no auto-connect.
 */
package gatt

/** Connection settings of the Bluetooth kit: connect timeout (seconds) and retries per connect. */
class ClientConfig private constructor(val maxConnections: Int, val connectTimeout: Long, val retryCount: Long, val autoConnect: Boolean) {

    class Builder {
        private var maxConnections = 1
        private var connectTimeout = 10L
        private var retryCount = 0L
        private var autoConnect = false

        /**
         * Each setter returns the builder itself, so calls chain. build() copies the values held
         * at that moment.
         */
        fun setMaxConnections(count: Int) = apply { maxConnections = count }
        fun setConnectTimeout(seconds: Long) = apply { connectTimeout = seconds }
        fun setRetryCount(count: Long) = apply { retryCount = count }
        fun setAutoConnect(auto: Boolean) = apply { autoConnect = auto }
        fun build() = ClientConfig(maxConnections, connectTimeout, retryCount, autoConnect)
    }
}
