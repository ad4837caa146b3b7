/*
 * Mirrors for JNA a native struct of four callback slots, accept and shutdown following free and
 * clone, with a by-value form and a copy method.
 */
package computer.iroh

import com.sun.jna.Structure

/**
 * Four names, four fields: accept sits third and shutdown fourth, and the native layout must
 * agree.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "accept", "shutdown")
internal open class UniffiVTableCallbackInterfaceProtocolHandler(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var accept: UniffiCallbackInterfaceProtocolHandlerMethod0? = null,
    @JvmField internal var shutdown: UniffiCallbackInterfaceProtocolHandlerMethod1? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        accept: UniffiCallbackInterfaceProtocolHandlerMethod0? = null,
        shutdown: UniffiCallbackInterfaceProtocolHandlerMethod1? = null,
    ) : UniffiVTableCallbackInterfaceProtocolHandler(uniffiFree, uniffiClone, accept, shutdown), Structure.ByValue

    /**
     * Copies all four slots; leaving one out would keep this instance's old callback there.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceProtocolHandler) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        accept = other.accept
        shutdown = other.shutdown
    }

}
