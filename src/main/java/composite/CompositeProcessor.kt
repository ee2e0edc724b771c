/*
 * A surface processor subtype that adds nothing, so it inherits the GL thread and renderer.
 */
package composite

import processing.SurfaceProcessor

class CompositeProcessor : SurfaceProcessor()
