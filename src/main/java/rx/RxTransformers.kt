package rx

import io.reactivex.ObservableTransformer

object RxTransformers {
    /**
     * Shares one upstream subscription (one Bluetooth connection) among all subscribers and
     * replays the latest item to late ones; the upstream ends when the last one leaves.
     */
    fun <T> defaultTransformer(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.replay(1).refCount() }
}
