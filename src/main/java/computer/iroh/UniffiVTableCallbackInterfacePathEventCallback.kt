/*
 * Describes for JNA a native struct holding uniffiFree, uniffiClone and onEvent callbacks, usable
 * by reference or by value.
 */
package computer.iroh

import com.sun.jna.Structure

/**
 * Listing onEvent last puts it in the third slot; this list, not the declaration order, decides
 * the layout.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onEvent")
internal open class UniffiVTableCallbackInterfacePathEventCallback(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onEvent: UniffiCallbackInterfacePathEventCallbackMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onEvent: UniffiCallbackInterfacePathEventCallbackMethod0? = null,
    ) : UniffiVTableCallbackInterfacePathEventCallback(uniffiFree, uniffiClone, onEvent), Structure.ByValue

    /**
     * Copies each slot, including null ones, so a partly empty source empties the matching slots
     * here.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfacePathEventCallback) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onEvent = other.onEvent
    }

}
