/*
 * A Runnable whose run has no effect.
 */
package session

class NoOpTask : Runnable {
  override fun run() {}
}
