package reactive

import io.reactivex.Observable

/**
 * A stream of values that an exercise service exposes to its view models; subscribers see the
 * latest value first.
 */
abstract class ValueObservable<T> : Observable<T>()
