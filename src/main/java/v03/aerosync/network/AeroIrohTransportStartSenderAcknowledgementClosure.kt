/*
 * Wraps reading the recipient's acknowledgement as a suspend function taking a CoroutineScope, so
 * a coroutine can run it and get the reply string from the Iroh receive stream.
 */
package v03.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

// Reads the recipient's reply, skipping "UNPACKING" progress notices until the final answer arrives.
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        var response = AeroIrohTransport.readString(recv)
        // The loop ends on the first reply that is not "UNPACKING", so any number of notices may
        // come first.
        while (response == "UNPACKING") {
            // With no listener, notices are read and dropped.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
