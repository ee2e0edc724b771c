/*
 * The callback shape for building a key from raw bytes plus an access value.
 */
package crypto

import java.security.GeneralSecurityException

fun interface KeyConstructor {
  @Throws(GeneralSecurityException::class)
  fun construct(value: ByteArray, access: Any?): Any?
}

class KeyAccess(private val value: Any?) {
  fun value() = value
}
