/*
 * Holds one process-wide client that the companion hands out. The constructor registers itself in
 * the companion, so configure must run before any static getter, because those getters dereference
 * the instance with a non-null assertion. The BLE manager is built from the configure context only
 * when module is first read.
 */
package app.client

import android.content.Context
import app.ble.BleManager
import app.bike5.BikeInfoRepository
import app.bike5.BikeSettingWriter
import app.bike5.BikeStatsFetcher

class CtBle private constructor(context: Context) {
    /**
     * The Context is held by this lazy delegate until the first module read creates the
     * BleManager, and each later read returns that same manager.
     */
    private val lazyModule by lazy { createModule(context) }

    init { instance = this }

    val stateHolder = BikeStatsFetcher

    val scanner = BikeSettingWriter

    val repository = BikeInfoRepository

    private fun createModule(context: Context) = BleManager(context)

    val module: BleManager
        get() = lazyModule

    companion object Configurator {
        private var instance: CtBle? = null

        fun getInstance(): CtBle? = instance

        fun configure(ctx: Context): CtBle {
            if (getInstance() != null) {
                throw RuntimeException("Another instance of CTBle is still available. Either call getInstance() or onDestroy() before calling configure()")
            }
            // The constructor registers the new instance
            CtBle(ctx)
            // configure throws while an instance is registered; the constructor's init block sets
            // instance, which is why this non-null assertion holds.
            return getInstance()!!
        }

        /**
         * Each static getter throws NullPointerException if configure has not been called.
         */
        fun getScanner(): BikeSettingWriter = getInstance()!!.scanner

        fun getModule(): BleManager = getInstance()!!.module

        fun getBleManager(): BleManager = getModule()

        fun getInstance2(): BleManager = getModule()

        fun getStateHolder(): BikeStatsFetcher = getInstance()!!.stateHolder

        fun getRepository(): BikeInfoRepository = getInstance()!!.repository
    }
}
