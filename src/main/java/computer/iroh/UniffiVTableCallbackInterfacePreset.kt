/*
 * Holds, for JNA, a native struct whose third callback slot is apply, with a by-value form and a
 * copy method.
 */
package computer.iroh

import com.sun.jna.Structure

/**
 * The native struct must list its slots in this same order, or native code reads the wrong
 * callback from each slot.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "apply")
internal open class UniffiVTableCallbackInterfacePreset(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var apply: UniffiCallbackInterfacePresetMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        apply: UniffiCallbackInterfacePresetMethod0? = null,
    ) : UniffiVTableCallbackInterfacePreset(uniffiFree, uniffiClone, apply), Structure.ByValue

    /**
     * Copies all three slots by reference; the native side sees them only after the next write.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfacePreset) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        apply = other.apply
    }

}
