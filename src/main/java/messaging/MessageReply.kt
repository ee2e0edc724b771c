/*
 * The contract for a handler that takes one reply value, which may be null.
 */
package messaging

interface MessageReply {
  fun handleReply(reply: Any?)
}
