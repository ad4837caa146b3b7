/*
 * Gives JNA a native struct layout of three callback slots, passable by reference or, through
 * UniffiByValue, by value.
 */
package computer.iroh

import com.sun.jna.Structure

/**
 * JNA reads fields in this listed order, which must match the native side; a renamed field must be
 * renamed here too.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onChange")
internal open class UniffiVTableCallbackInterfaceNetworkChangeCallback(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onChange: UniffiCallbackInterfaceNetworkChangeCallbackMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onChange: UniffiCallbackInterfaceNetworkChangeCallbackMethod0? = null,
    ) : UniffiVTableCallbackInterfaceNetworkChangeCallback(uniffiFree, uniffiClone, onChange), Structure.ByValue

    /**
     * Assigns references only; nothing reaches native memory until the struct is written.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceNetworkChangeCallback) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onChange = other.onChange
    }

}
