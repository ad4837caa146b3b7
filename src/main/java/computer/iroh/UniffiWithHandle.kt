/*
 * Declares an object with no members, so its single instance can serve only as a marker value or
 * type.
 */
package computer.iroh

object UniffiWithHandle
