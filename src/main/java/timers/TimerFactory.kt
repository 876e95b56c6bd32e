package timers

import java.util.Timer

object TimerFactory {
    /** A timer on its own named thread; [daemon] timers do not keep the app alive. */
    fun create(name: String, daemon: Boolean): Timer = Timer(name, daemon)
}
