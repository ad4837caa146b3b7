package v07.aerosync.network

import computer.iroh.RecvStream
import kotlinx.coroutines.CoroutineScope
import v13.aerosync.network.AeroIrohTransport
import v13.aerosync.network.AeroMessage
import v13.aerosync.network.AeroSender

/**
 * Ждёт ответ получателя. Пока приходит строка UNPACKING, получатель ещё распаковывает
 * данные: сообщаем об этом слушателю и читаем следующий ответ.
 */
internal class AeroIrohTransportStartSenderAcknowledgementClosure(
    private val recv: RecvStream,
    private val listener: AeroSender.ProgressListener?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // The first read may already be the final reply, so the listener may never be called.
        var response = AeroIrohTransport.readString(recv)
        // Any reply other than UNPACKING ends the loop and is returned, so the caller never sees
        // UNPACKING; each repeat notifies the listener, if one is set, and waits for another
        // reply.
        while (response == "UNPACKING") {
            // Runs before the next read; the match is exact and case-sensitive, so lowercase ends
            // the loop.
            listener?.onStatusChange(AeroMessage.of("aerosync.status.recipient_unpacking"))
            response = AeroIrohTransport.readString(recv)
        }
        return response
    }
}
