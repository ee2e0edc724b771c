/*
 * A multi-purpose callback that runs one of several bodies, picked by the integer kind, for the
 * image-available, future-resolver, message-reply and async-transform interfaces it implements.
 * Each body casts first and second to the types that body needs, so the kind given at construction
 * must match the values passed with it. The bodies hand renderer, focus and camera startup to
 * executors along with the supplied completer, turn channel replies into Result values, and check
 * resolved surface lists before a capture session opens.
 */
package app.camera.render

import adapter.Completer
import adapter.FutureResolver
import android.content.Context
import android.os.SystemClock
import async.FutureResult
import callbacks.ResultCallback
import channel.FlutterError
import composite.CompositeProcessor
import concurrent.DirectExecutor
import concurrent.FlagRunnable
import core.CameraSystem
import core.InitTask
import core.RenderConfig
import core.SurfaceRequest
import core.TransformInfo
import crypto.KeyAccess
import crypto.KeyConstructor
import futures.AsyncTransform
import futures.FutureUtils
import futures.ResolvedFuture
import gl.GlChecks
import gl.InputFormat
import imaging.ImageAvailableListener
import imaging.ImageReaderAdapter
import imaging.ImageSource
import imaging.ManagedSurface
import imaging.PendingTask
import imaging.ProvidedSurface
import imaging.SurfaceClosedException
import io.flutter.view.FocusMeteringAction
import keys.KeyData
import logging.Logger
import messaging.MessageReply
import processing.SurfaceProcessor
import session.CaptureSessionHandle
import session.FocusController
import session.NoOpTask
import java.security.GeneralSecurityException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Shared holder for several small callbacks; [kind] selects which body runs,
 * [first] and [second] are the values that body works on.
 */
class DispatchHandler(val kind: Int, val first: Any?, val second: Any?) :
  ImageAvailableListener,
  FutureResolver,
  MessageReply,
  AsyncTransform {
  /**
   * Kind 1 makes callback start renderer setup on this processor; applyImageFormat also reads
   * first and second as a processor and a surface request.
   */
  constructor(processor: SurfaceProcessor, config: RenderConfig) : this(1, processor, config)

  constructor(processor: CompositeProcessor, config: RenderConfig) : this(3, processor, config)

  /**
   * Kind 4 makes callback run the block on the given executor.
   */
  constructor(executor: Executor, block: () -> Any?) : this(4, executor, block)

  @Throws(GeneralSecurityException::class)
  fun createKey(data: KeyData): Any? {
    // The kind is not checked here; the call depends on first and second being a key constructor
    // and key access.
    val keyConstructor = first as KeyConstructor
    val access = second as KeyAccess
    return keyConstructor.construct(data.value(), access.value())
  }

  override fun apply(input: Any?): FutureResult =
    when (kind) {
      // Kind 8 closes the session and the surface before release, and the future that release
      // returns becomes the result.
      8 -> {
        val session = first as CaptureSessionHandle
        val surface = second as ProvidedSurface
        session.close()
        surface.close()
        session.release()
      }
      else -> {
        // For every other kind, input is the list of resolved surfaces; first appears only in the
        // log text.
        val surfaceList = second as ArrayList<*>
        val surfaces = input as List<*>
        Logger.debug("SyncCaptureSessionBase", "[" + first + "] getSurface done with results: " + surfaces)
        if (surfaces.isEmpty()) {
          ResolvedFuture(1, IllegalArgumentException("Unable to open capture session without surfaces"))
        } else if (surfaces.contains(null)) {
          ResolvedFuture(
            1,
            SurfaceClosedException("Surface closed", surfaceList[surfaces.indexOf(null)] as ManagedSurface),
          )
        } else {
          FutureUtils.immediate(surfaces)
        }
      }
    }

  fun applyImageFormat(transform: TransformInfo) {
    val processor = first as SurfaceProcessor
    val info = second as SurfaceRequest
    var format = InputFormat.DEFAULT
    // YUV needs both an extended range and a transform; an extended range with no transform keeps
    // DEFAULT.
    if (info.range.isExtended() && transform.hasTransform) {
      format = InputFormat.YUV
    }
    val renderer = processor.renderer
    // Renderer state may only change after initialisation and on its GL thread, so both are
    // checked before the format is touched.
    GlChecks.checkInitialized(renderer.initialized, true)
    GlChecks.checkThread(renderer.glThread)
    // Only rebind the texture program when the format actually changes.
    if (renderer.inputFormat != format) {
      renderer.inputFormat = format
      renderer.useTexture(renderer.textureId)
    }
  }

  /**
   * Every branch except kind 4 returns a label string naming the operation it started.
   */
  override fun callback(completer: Completer): Any =
    when (kind) {
      1 -> {
        val processor = first as SurfaceProcessor
        processor.runSafely(PendingTask(processor, second as RenderConfig, completer), NoOpTask())
        "Init GlRenderer"
      }
      3 -> {
        val processor = first as CompositeProcessor
        processor.runSafely(PendingTask(processor, second as RenderConfig, completer), NoOpTask())
        "Init GlRenderer"
      }
      4 -> {
        val executor = first as Executor
        val block = second as () -> Any?
        val cancelled = AtomicBoolean(false)
        // The cancel listener sets the shared flag, and the same flag goes to the task, so the
        // task can see that the completer was cancelled.
        completer.addCancelListener(FlagRunnable(cancelled, 1), DirectExecutor.INSTANCE)
        executor.execute(PendingTask(cancelled, completer, block))
        Unit
      }
      9 -> {
        val controller = first as FocusController
        val action = second as FocusMeteringAction
        controller.executor.execute(PendingTask(controller, completer, action, 11))
        "startFocusAndMetering"
      }
      12 -> {
        val camera = first as CameraSystem
        val context = second as Context
        val executor = camera.executor
        // The monotonic start time is passed to the init task along with the executor and
        // completer.
        val start = SystemClock.elapsedRealtime()
        executor.execute(InitTask(camera, context, executor, 1, completer, start))
        "CameraX initInternal"
      }
      else -> {
        (second as AtomicReference<Any?>).set(completer)
        "SurfaceRequest-surface-recreation(${first.hashCode()})"
      }
    }

  override fun handleReply(reply: Any?) {
    when (kind) {
      5 -> {
        val callback = first as ResultCallback
        val channelName = second as String?
        if (reply is List<*>) {
          if (reply.size > 1) {
            callback.onResult(
              Result.failure(
                FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?),
              ),
            )
          } else {
            callback.onResult(Result.success(Unit))
          }
        } else {
          // Any reply that is not a list, null included, is reported as a channel error naming the
          // channel.
          callback.onResult(
            Result.failure(
              FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""),
            ),
          )
        }
      }
      else -> {
        val callback = first as ResultCallback
        val channelName = second as String?
        if (reply is List<*>) {
          if (reply.size > 1) {
            callback.onResult(
              Result.failure(
                FlutterError(reply[0] as String, reply[1] as String, reply[2] as String?),
              ),
            )
          } else if (reply[0] == null) {
            callback.onResult(
              Result.failure(
                FlutterError(
                  "null-error",
                  "Flutter api returned null value for non-null return value.",
                  "",
                ),
              ),
            )
          } else {
            callback.onResult(Result.success(reply[0] as Boolean))
          }
        } else {
          callback.onResult(
            Result.failure(
              FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""),
            ),
          )
        }
      }
    }
  }

  override fun sendMessage(source: ImageSource) {
    when (kind) {
      // The listener receives first as the image; the source argument is not used.
      0 -> {
        val image = first as ForwardingImageSource
        val listener = second as ImageAvailableListener
        listener.sendMessage(image)
      }
      else -> {
        val image = first as ImageReaderAdapter
        val listener = second as ImageAvailableListener
        listener.sendMessage(image)
      }
    }
  }
}
