package futures

import async.FutureResult
import java.util.concurrent.CompletableFuture

interface AsyncTransform {
  fun apply(input: Any?): FutureResult
}

/** Settled at birth: kind 1 fails with [value], any other kind completes with it. */
class ResolvedFuture(kind: Int, value: Any?) : CompletableFuture<Any?>() {
  init {
    when (kind) {
      // value must be a Throwable, or the cast throws before the future settles.
      1 -> completeExceptionally(value as Throwable)
      else -> complete(value)
    }
  }
}

object FutureUtils {
  /**
   * Kind 0 completes with value at once, so get() never blocks.
   */
  fun immediate(value: Any?): FutureResult = ResolvedFuture(0, value)
}
