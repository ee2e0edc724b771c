/*
 * Runs one camera initialisation attempt. On failure it queues a new copy of itself with the
 * attempt count raised and the same start, so the window is measured from the first try.
 */
package core

import adapter.Completer
import android.content.Context
import android.os.SystemClock
import java.util.concurrent.Executor

/** Initialises [camera], retrying on [executor] until 6 s from [start]. */
class InitTask(
  val camera: CameraSystem,
  val context: Context,
  val executor: Executor,
  val attempt: Int,
  val completer: Completer,
  val start: Long,
) : Runnable {
  override fun run() {
    try {
      camera.init(context)
      completer.set(null)
    } catch (e: Exception) {
      // The time comes from the monotonic clock. With start 0 and now 7000 ms the gap is 7000,
      // which is not under 6000, so the error is reported instead of retried.
      if (SystemClock.elapsedRealtime() - start < 6000) {
        executor.execute(InitTask(camera, context, executor, attempt + 1, completer, start))
      } else {
        completer.setException(e)
      }
    }
  }
}
