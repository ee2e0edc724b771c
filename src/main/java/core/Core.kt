/*
 * Holders for bit depth, render and surface request settings, and whether a transform exists.
 */
package core

class DynamicRange(private val bitDepth: Int) {
  /** True beyond standard 8-bit. */
  fun isExtended() = bitDepth > 8
}

class RenderConfig(val range: DynamicRange)

class SurfaceRequest(val range: DynamicRange)

class TransformInfo(val hasTransform: Boolean)
