/*
 * Models an alert's state as a serializable sealed hierarchy of four cases; the is-properties
 * report which case an instance is by checking its type.
 */
package Attributes.Alert

import zenletia.zenletia.Attributes.Conditions.Macro
import kotlinx.serialization.Serializable

@Serializable
sealed class State
{
    @Serializable
    object Start : State()

    @Serializable
    object Continuation : State()

    // Stop is the only case that carries data, so Stops holding different Macro conditions are
    // distinct values.
    @Serializable
    data class Stop(val condition: Macro) : State()

    @Serializable
    object Change : State()

    val isChange : Boolean
        get()
        {
            return this is Change
        }

    val isContinuation : Boolean
        get()
        {
            return this is Continuation
        }

    val isStart : Boolean
        get()
        {
            return this is Start
        }

    val isStop : Boolean
        get()
        {
            return this is Stop
        }
}
