package Cast

import zenletia.zenletia.Attributes.Condition.SimplePKind

/**
 * Anything that stands for the weather of a stretch of time: a single cast (minute, hour, day) or
 * a series of them. Reports take their source as an ICast.
 */
interface ICast {
    /**
     * The simplified kind of the precipitation it holds; null when it holds none.
     */
    val pkind: SimplePKind?
}
