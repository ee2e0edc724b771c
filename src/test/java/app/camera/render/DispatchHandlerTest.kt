/*
 * Exercises DispatchHandler's constructor variants, checking the labels its callback returns, how
 * completers get settled, and which thread does the work. Tasks sent to the queueing executor wait
 * in a list until the test runs them by hand, so a test can act between steps, for example by
 * cancelling or moving the clock.
 */
package app.camera.render

import adapter.Completer
import android.content.ContextWrapper
import callbacks.ResultCallback
import channel.FlutterError
import composite.CompositeProcessor
import concurrent.DirectExecutor
import core.*
import crypto.*
import gl.InputFormat
import imaging.*
import io.flutter.view.*
import keys.KeyData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowSystemClock
import processing.SurfaceProcessor
import session.*
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DispatchHandlerTest {
  /**
   * JUnit creates a new instance for each test, so this list starts empty every time.
   */
  private val queue = ArrayList<Runnable>()
  private val queueing = Executor { queue.add(it) }
  private val config = RenderConfig(DynamicRange(8))

  /**
   * Expects the future to have failed and returns the underlying error rather than the
   * ExecutionException wrapper.
   */
  private fun failure(future: Future<*>) = assertThrows(ExecutionException::class.java) { future.get() }.cause

  @Test
  fun createsKey() {
    // The result is "key-a" only if the handler passes the inner value "-a". Concatenating the
    // KeyAccess object itself would give a different string.
    val handler = DispatchHandler(0, KeyConstructor { value, access -> String(value) + access }, KeyAccess("-a"))
    assertEquals("key-a", handler.createKey(KeyData("key".toByteArray())))
  }

  @Test
  fun tearsDownSession() {
    val session = CaptureSessionHandle()
    val surface = ProvidedSurface()
    assertTrue(DispatchHandler(8, session, surface).apply(null).isDone && surface.closed && session.state == "released")
  }

  @Test
  fun checksSurfaces() {
    val closed = ManagedSurface()
    val handler = DispatchHandler(0, "tag", arrayListOf(ManagedSurface(), closed))
    assertTrue(failure(handler.apply(listOf<Any>())) is IllegalArgumentException)
    // A null at index 1 makes the failure name the surface at index 1. With no nulls, the list
    // passes through unchanged.
    assertSame(closed, (failure(handler.apply(listOf(1, null))) as SurfaceClosedException).surface)
    assertEquals(listOf(1, 2), handler.apply(listOf(1, 2)).get())
  }

  @Test
  fun choosesInputFormat() {
    val processor = SurfaceProcessor()
    val format = { bits: Int, transform: Boolean ->
      DispatchHandler(0, processor, SurfaceRequest(DynamicRange(bits))).applyImageFormat(TransformInfo(transform))
      processor.renderer.boundFormat
    }
    // Initialisation is queued on the single GL thread ahead of the checks submitted below.
    DispatchHandler(processor, config).callback(Completer())
    val bound = processor.glExecutor.submit<Any> { listOf(format(8, true), format(10, true)) }
    // An 8-bit request binds nothing, while a 10-bit one binds YUV. The 8-bit case has to come
    // first because boundFormat keeps its last value.
    assertEquals(listOf(null, InputFormat.YUV), bound.get())
    // Called from the test thread rather than the GL thread, the same request must fail the state
    // check.
    assertThrows(IllegalStateException::class.java) { format(10, true) }
  }

  @Test
  fun initialisesRenderer() {
    val handlers = listOf(DispatchHandler(SurfaceProcessor(), config), DispatchHandler(CompositeProcessor(), config))
    for (handler in handlers) {
      val done = Completer()
      assertEquals("Init GlRenderer", handler.callback(done))
      val processor = handler.first as SurfaceProcessor
      // The probe waits behind initialisation on the single GL thread. So once get returns, the
      // renderer has recorded that thread and the completer is done.
      assertSame(processor.glExecutor.submit<Thread> { Thread.currentThread() }.get(), processor.renderer.glThread)
      assertTrue(done.isDone)
    }
  }

  @Test
  fun runsBlockOnExecutor() {
    val done = Completer()
    val failed = Completer()
    val cancelled = Completer()
    DispatchHandler(queueing) { 42 }.callback(done)
    DispatchHandler(queueing) { error("boom") }.callback(failed)
    var ran = false
    DispatchHandler(queueing) { ran = true }.callback(cancelled)
    // Cancelling before the queue drains must keep the third block from ever running.
    cancelled.cancel(false)
    queue.forEach { it.run() }
    assertEquals(42, done.get())
    assertEquals("boom", failure(failed)?.message)
    assertTrue(!ran)
  }

  @Test
  fun startsFocusAndMetering() {
    val action = FocusMeteringAction()
    val completer = Completer()
    // The focus call is deferred to the controller's executor. The completer stays open until that
    // one queued task runs, and then it holds the action.
    assertEquals("startFocusAndMetering", DispatchHandler(9, FocusController(queueing), action).callback(completer))
    assertTrue(!completer.isDone)
    queue.single().run()
    assertSame(action, completer.get())
  }

  @Test
  fun initialisesCamera() {
    val done = Completer()
    // The direct executor runs initialisation inside callback, so the completer is already settled
    // with null.
    val handler = DispatchHandler(12, CameraSystem(DirectExecutor.INSTANCE), getApplication())
    assertEquals("CameraX initInternal", handler.callback(done))
    assertEquals(null, done.get())
    val noCamera = object : ContextWrapper(getApplication()) { override fun getSystemService(name: String) = null }
    val failed = Completer()
    DispatchHandler(12, CameraSystem(queueing), noCamera).callback(failed)
    // Robolectric's clock is still, so the first failure falls inside the 6 s window and queues
    // exactly one retry.
    queue.removeAt(0).run()
    ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
    // Ten seconds later the retry is past the window, so it fails the completer instead of
    // queueing again.
    queue.removeAt(0).run()
    assertTrue(queue.isEmpty() && failure(failed) is IllegalStateException)
  }

  @Test
  fun handsOnCompleter() {
    val owner = Any()
    val reference = AtomicReference<Any?>()
    val label = DispatchHandler(2, owner, reference).callback(Completer())
    // The label embeds the owner's hash code, and the completer is handed out through the
    // reference.
    assertEquals("SurfaceRequest-surface-recreation(${owner.hashCode()})", label)
    assertTrue(reference.get() is Completer)
  }

  @Test
  fun handlesChannelReplies() {
    val results = ArrayList<Result<Any?>>()
    val callback = ResultCallback { results.add(it) }
    val void = DispatchHandler(5, callback, "ch")
    val boolean = DispatchHandler(6, callback, "ch")
    // A [null] reply succeeds with Unit, a three-item list becomes a FlutterError with that code,
    // and a null reply becomes "channel-error".
    listOf(listOf(null), listOf("code", "message", null), null).forEach(void::handleReply)
    // A [true] reply gives true and [null] gives "null-error", while a non-list reply gives
    // "channel-error".
    listOf(listOf(true), listOf(null), listOf("code", "message", "details"), 1).forEach(boolean::handleReply)
    val outcomes = results.map { result -> result.getOrElse { (it as FlutterError).code } }
    assertEquals(listOf(Unit, "code", "channel-error", true, "null-error", "code", "channel-error"), outcomes)
    assertTrue(results[2].exceptionOrNull()!!.message!!.endsWith("'ch'."))
  }

  @Test
  fun forwardsHeldImage() {
    val received = ArrayList<ImageSource>()
    val listener = ImageAvailableListener { received.add(it) }
    val forwarding = ForwardingImageSource()
    val adapter = ImageReaderAdapter()
    // Each handler sends its own held source, not the argument, so the listener sees forwarding
    // and then adapter.
    DispatchHandler(0, forwarding, listener).sendMessage(adapter)
    DispatchHandler(7, adapter, listener).sendMessage(forwarding)
    assertEquals(listOf(forwarding, adapter), received)
  }
}
