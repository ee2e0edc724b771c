// Stand-in for the GL renderer; it draws nothing.
package gl

import core.RenderConfig

class GlRenderer {
  var initialized = false
  var glThread: Thread? = null
  var inputFormat = InputFormat.DEFAULT
  val textureId = 1
  var boundFormat: InputFormat? = null

  /** The calling thread becomes the GL thread. */
  fun init(config: RenderConfig) {
    GlChecks.checkInitialized(initialized, false)
    glThread = Thread.currentThread()
    initialized = true
  }

  fun useTexture(id: Int) {
    boundFormat = inputFormat
  }
}
