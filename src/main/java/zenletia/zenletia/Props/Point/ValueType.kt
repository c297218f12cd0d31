package zenletia.zenletia.Props.Point

/**
 * Every type but DOUBLE passes, so PERCENTAGE counts as both int and double.
 */
fun ValueType.isInt(): Boolean {
    return this != ValueType.DOUBLE
}

fun ValueType.isDouble(): Boolean {
    return this != ValueType.INT
}

fun ValueType.isPercentage(): Boolean {
    return this == ValueType.PERCENTAGE
}
