package navigation

import com.privalio.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * The pictures that show the rider where to look on the bike: first where the activation code is,
 * then, a moment later, where the frame number is. [reset] starts them over.
 */
object FrameRepository {
    private const val DELAY_MS = 1500L
    private val frames = BehaviorSubject.create<Int>()

    fun reset() = frames.onNext(R.drawable.register_code_location)

    fun frames(): Observable<Int> = frames

    fun delayedFrames(): Observable<Int> = frames.delay(DELAY_MS, TimeUnit.MILLISECONDS).map { R.drawable.register_frame_location }
}
