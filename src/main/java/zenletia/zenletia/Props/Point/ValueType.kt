package zenletia.zenletia.Props.Point

/**
 * How a value is written: as a whole number, with decimals, or as a percentage.
 */
enum class ValueType {
    INT,
    DOUBLE,
    PERCENTAGE
}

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
