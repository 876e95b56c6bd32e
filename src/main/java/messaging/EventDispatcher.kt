package messaging

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app's event bus: posted events go to everyone who watches [events]. */
class EventDispatcher private constructor() {

    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    fun events(): Observable<Any> = subject

    companion object {
        private val default = EventDispatcher()

        @JvmStatic
        fun getDefault(): EventDispatcher = default
    }
}
