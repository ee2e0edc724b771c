/*
 * A Runnable whose body is chosen by kind. Kind 1 initialises a renderer, kind 4 runs a block
 * unless a flag is set, and any other kind starts focus and metering. The first two settle the
 * completer themselves.
 */
package imaging

import adapter.Completer
import core.RenderConfig
import io.flutter.view.FocusMeteringAction
import processing.SurfaceProcessor
import session.FocusController
import java.util.concurrent.atomic.AtomicBoolean

/** [kind] selects which body runs on [first] and [second]. */
class PendingTask(val first: Any?, val completer: Completer, val second: Any?, val kind: Int) : Runnable {
  constructor(processor: SurfaceProcessor, config: RenderConfig, completer: Completer) :
    this(processor, completer, config, 1)

  constructor(cancelled: AtomicBoolean, completer: Completer, block: () -> Any?) : this(cancelled, completer, block, 4)

  override fun run() {
    when (kind) {
      1 -> settle {
        (first as SurfaceProcessor).renderer.init(second as RenderConfig)
        null
      }
      // If the flag is already true, the block never runs and the completer is left untouched.
      4 -> if (!(first as AtomicBoolean).get()) settle(second as () -> Any?)
      else -> (first as FocusController).startFocusAndMetering(second as FocusMeteringAction, completer)
    }
  }

  /**
   * Puts the block's return value into the completer, or its thrown exception as the failure.
   */
  private fun settle(block: () -> Any?) {
    try {
      completer.set(block())
    } catch (e: Exception) {
      completer.setException(e)
    }
  }
}
