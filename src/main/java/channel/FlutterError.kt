/*
 * A Throwable that carries an error code and optional details next to its message.
 */
package channel

class FlutterError(val code: String, message: String, val details: String?) : Throwable(message)
