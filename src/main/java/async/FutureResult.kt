/*
 * Short name for a completable future of any result type.
 */
package async

import java.util.concurrent.CompletableFuture

typealias FutureResult = CompletableFuture<*>
