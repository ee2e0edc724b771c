package adapter

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** Settles the future behind a [FutureResolver.callback]. */
class Completer : CompletableFuture<Any?>() {
  /**
   * Completes the future with value, null included.
   */
  fun set(value: Any?) = complete(value)

  fun setException(error: Throwable) = completeExceptionally(error)

  /**
   * The listener runs on executor only if the future ends by cancellation, never on a value or an
   * error.
   */
  fun addCancelListener(listener: Runnable, executor: Executor) {
    // whenComplete also fires at once on an already settled future, so a listener added after
    // cancel still runs.
    whenComplete { _, _ -> if (isCancelled) executor.execute(listener) }
  }
}

/** The returned value labels the future. */
interface FutureResolver {
  /**
   * The returned label names the work, not its result.
   */
  fun callback(completer: Completer): Any
}
