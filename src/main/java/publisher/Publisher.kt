/*
 * Wraps a BehaviorSubject so owners push values with publish, while each subscriber first receives
 * the latest value. The private constructor forces creation through create.
 */
package publisher

import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import reactive.ValueObservable

/**
 * The writable side of a [ValueObservable]: holds the last published value and replays it to each
 * new subscriber.
 */
class Publisher<T : Any> private constructor() : ValueObservable<T>() {

    private val subject = BehaviorSubject.create<T>()

    fun publish(value: T) = subject.onNext(value)

    fun hasObservers() = subject.hasObservers()

    /**
     * Each subscriber is handed straight to the subject.
     */
    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        fun <T : Any> create() = Publisher<T>()
    }
}
