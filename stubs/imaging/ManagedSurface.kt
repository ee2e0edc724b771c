// Stand-ins for the device's output surfaces.
package imaging

open class ManagedSurface {
  var closed = false

  fun close() {
    closed = true
  }
}

class ProvidedSurface : ManagedSurface()
