package concurrent

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs each task at once on the calling thread. */
enum class DirectExecutor : Executor {
  /**
   * One shared instance.
   */
  INSTANCE;

  /**
   * Nothing catches here, so an exception from command reaches the caller.
   */
  override fun execute(command: Runnable) = command.run()
}

/** Kind 1 sets [flag] true. */
class FlagRunnable(val flag: AtomicBoolean, val kind: Int) : Runnable {
  override fun run() {
    // Any kind other than 1 does nothing.
    when (kind) {
      1 -> flag.set(true)
    }
  }
}
