/*
 * Declares a_2, an interface with no members, so implementers need no methods.
 */
package kotlinx.coroutines.t0

interface a_2
