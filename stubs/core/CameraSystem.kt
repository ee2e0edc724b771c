// Stand-in for the device's camera system.
package core

import android.content.Context
import java.util.concurrent.Executor

class CameraSystem(val executor: Executor) {
  fun init(context: Context) {
    context.getSystemService(Context.CAMERA_SERVICE) ?: error("No camera service")
  }
}
