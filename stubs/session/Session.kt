// Stand-ins for a capture session and the camera's focus and metering control.
package session

import adapter.Completer
import futures.FutureUtils
import io.flutter.view.FocusMeteringAction
import java.util.concurrent.Executor

class CaptureSessionHandle {
  var state = "open"

  fun close() {
    state = "closed"
  }

  fun release() = FutureUtils.immediate(null).also { state = "released" }
}

class FocusController(val executor: Executor) {
  fun startFocusAndMetering(action: FocusMeteringAction, completer: Completer) {
    completer.set(action)
  }
}
