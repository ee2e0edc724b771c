/*
 * A one-method callback that receives a Kotlin Result holding either a value or a failure.
 */
package callbacks

fun interface ResultCallback {
  fun onResult(result: Result<Any?>)
}
