/*
 * Image source types, a listener that receives a source, and a closed-surface error that carries
 * its surface.
 */
package imaging

interface ImageSource

fun interface ImageAvailableListener {
  fun sendMessage(source: ImageSource)
}

class ImageReaderAdapter : ImageSource

class SurfaceClosedException(message: String, val surface: ManagedSurface) : Exception(message)
