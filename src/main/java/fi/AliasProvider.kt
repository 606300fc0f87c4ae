package fi

import arrow.core.None
import arrow.core.Option
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import logging.Logger

/** Gives the SDK one alias of the user (an id under the provider's tag), when it is known. */
abstract class AliasProvider(val tag: String) {
    private val subject = BehaviorSubject.create<Option<String>>()
    private val logger = Logger()

    /** The current alias id, None once it is cleared. */
    val alias: Observable<Option<String>> get() = subject

    /** A null id (the provider has none) clears the alias. */
    fun setAlias(id: String?) = subject.onNext(Option.fromNullable(id))

    fun clearAlias() = subject.onNext(None)

    fun reportError(t: Throwable) = logger.error(t) { "Alias provider $tag failed" }
}
