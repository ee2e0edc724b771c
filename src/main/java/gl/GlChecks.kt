package gl

/** Each check throws IllegalStateException when it fails. */
object GlChecks {
  /**
   * Passes only when actual equals expected; GlRenderer.init requires false.
   */
  fun checkInitialized(actual: Boolean, expected: Boolean) = check(actual == expected)

  /**
   * A null thread always fails, since the current thread is never null.
   */
  fun checkThread(thread: Thread?) = check(Thread.currentThread() == thread)
}

enum class InputFormat { DEFAULT, YUV }
