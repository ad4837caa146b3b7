/*
 * Maps a three-slot native callback struct, ending in create, onto JNA fields, with a by-value
 * subclass and a copy method.
 */
package computer.iroh

import com.sun.jna.Structure

@Structure.FieldOrder("uniffiFree", "uniffiClone", "create")
internal open class UniffiVTableCallbackInterfaceProtocolCreator(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var create: UniffiCallbackInterfaceProtocolCreatorMethod0? = null,
) : Structure() {
    /**
     * Each constructor argument defaults to null, so an instance built with no arguments has all
     * slots empty.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        create: UniffiCallbackInterfaceProtocolCreatorMethod0? = null,
    ) : UniffiVTableCallbackInterfaceProtocolCreator(uniffiFree, uniffiClone, create), Structure.ByValue

    /**
     * Takes every slot from other, so a null slot there becomes a null slot here.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceProtocolCreator) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        create = other.create
    }

}
