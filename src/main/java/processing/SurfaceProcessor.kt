package processing

import gl.GlRenderer
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/** Owns a GL thread and the [renderer] that lives on it. */
open class SurfaceProcessor {
  /**
   * A single thread runs tasks in order and keeps renderer's GL thread the same.
   */
  val glExecutor = Executors.newSingleThreadExecutor()
  val renderer = GlRenderer()

  /** Runs [task] on the GL thread, or [fallback] when the executor refuses it. */
  fun runSafely(task: Runnable, fallback: Runnable) {
    try {
      glExecutor.execute(task)
    } catch (e: RejectedExecutionException) {
      // Runs on the calling thread, for example once the executor is shut down.
      fallback.run()
    }
  }
}
