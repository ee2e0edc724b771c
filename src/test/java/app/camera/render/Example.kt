/*
 * Drives a sample run and prints each outcome. It initialises the renderer on the GL thread,
 * applies a 10-bit surface request there, handles a boolean channel reply, and runs a block on the
 * GL executor.
 */
package app.camera.render

import adapter.Completer
import callbacks.ResultCallback
import core.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import processing.SurfaceProcessor

/** A caller driving a few jobs. */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    val processor = SurfaceProcessor()
    println(DispatchHandler(processor, RenderConfig(DynamicRange(10))).callback(Completer()))
    val request = DispatchHandler(0, processor, SurfaceRequest(DynamicRange(10)))
    // This is submitted after initialisation on the same single thread, so the renderer is ready
    // when it runs, and get waits for it to finish.
    processor.glExecutor.submit { request.applyImageFormat(TransformInfo(true)) }.get()
    println("Input format: ${processor.renderer.inputFormat}")
    DispatchHandler(6, ResultCallback { println("Reply: $it") }, "demo").handleReply(listOf(true))
    val block = Completer()
    DispatchHandler(processor.glExecutor) { "done" }.callback(block)
    println("Block: ${block.get()}")
  }
}
