/*
 * Wraps raw key bytes and hands back the same array it holds.
 */
package keys

class KeyData(private val value: ByteArray) {
  fun value() = value
}
