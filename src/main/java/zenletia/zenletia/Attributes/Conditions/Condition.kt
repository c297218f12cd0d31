/*
 * Models weather conditions as a closed set of subclasses (Clear, Cloudy, Storm, Precipitation,
 * Unclear) and holds the rules for combining and comparing them. The plus operator blends only
 * Clear and Cloudy sky levels, and div blends only Precipitation kinds. The companion's merge
 * folds a run of same-macro conditions through plus. Equality, similarity and difference checks
 * compare runtime class first, then kind or intensity for Precipitation and Storm, and otherwise
 * fall back to the macro. Subclasses supply colours, label strings, icon data, happiness and
 * priority, and the label properties here forward to them.
 */
package zenletia.zenletia.Attributes.Conditions

import Props.Levels.Clarity
import Props.Levels.Cloudiness

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind

import kotlinx.serialization.Serializable

import libs.Color
import libs.Enums.PartOfSpeech
import libs.unsigned

/**
 * A main weather condition.
 * */
@Serializable
sealed class Condition: Conditional {
    companion object {
        /**
         * A getter, so each read builds a new list; it holds the PRECIPITATION and STORM macros
         * but not CLEAR, while the instance isNoteworthy below also counts Clear.
         */
        val noteworthy get() = listOf(Macro.PRECIPITATION, Macro.STORM)
        /**
         * Rebuilt on every read; it lists three Clear clarity levels, whereas the instance timely
         * property is true for a Clear of any clarity.
         */
        val timely: List<Condition> get() = listOf(Clear(Clarity.FULLY), Clear(Clarity.MOSTLY), Clear(Clarity.PARTLY))

        /**
         * Folds the arguments left to right with plus. It returns null when there are no arguments
         * or when any argument's macro differs from the first one's. Two Clear values therefore
         * combine, but a Clear and a Cloudy make the whole merge null.
         */
        fun merge(vararg conditions: Condition): Condition? {
            // The empty case has to return before first() is called, or first() would throw.
            if(conditions.count() == 0) return null
            var result: Condition? = null
            val list: ArrayList<Condition> = arrayListOf()
            val macro = conditions.first().macro

            for(condition in conditions) {
                // A single mismatched macro rejects the whole merge instead of skipping that one
                // condition.
                if(condition.macro != macro) {
                    return null
                }
                list.add(condition)
            }

            // Always true once the loop finishes, because an empty argument list already returned.
            if(list.isNotEmpty()) {
                for(cond in list) {
                    // If plus returns null partway through, result becomes null, and the next
                    // condition starts the fold again, so the conditions before it are dropped.
                    if(result != null) {
                        result = (result + cond)
                    } else {
                        result = cond
                    }
                }
            }

            return result
        }
    }

    /**
     * An exhaustive when over the sealed subclasses; a new subclass will not compile until it gets
     * a branch here.
     */
    override val macro: Macro get() {
        return when (this) {
            is Clear -> Macro.CLEAR
            is Cloudy -> Macro.CLOUDY
            is Storm -> Macro.STORM
            is Precipitation -> Macro.PRECIPITATION
            is Unclear -> Macro.UNCLEAR
        }
    }

    /// Returns `this` as `Precipitation` if applicable
    val precipitation: Precipitation? get() = this as? Precipitation
    /// Returns `this` as `Storm` if applicable
    val storm: Storm? get() = this as? Storm

    /**
     * True for every subclass except Clear, so Cloudy and Unclear also count as suggesting
     * precipitation.
     */
    override val suggestsPrecip get() = this !is Clear


    abstract val colors: Pair<Color, Color>

    val timely get() = this is Clear

    abstract fun compat(with: Condition): Boolean
    // Only supported for Rain/Snow
    operator fun div(other: Condition): Condition? {
        // Any receiver that is not Precipitation yields null. The sum on the next line is computed
        // and not used, and this early return lets this be smart-cast to Precipitation below.
        if(this !is Precipitation) {
            this + other
            return null
        }
        // Compares the Java classes of the two kinds, so two Rain kinds with different RKind
        // values still take this branch.
        if(other is Precipitation && this.kind::class.java == other.kind::class.java) {
            when(this.kind::class.java) {
                PKind.Rain::class.java -> {
                    // If the two rain kinds differ, equal intensities give MIXED rain at that
                    // intensity, and unequal intensities give MIXED rain with the constructor's
                    // default intensity. Identical rain kinds skip this return and reach the
                    // return this below.
                    if(this.kind != other.kind) return if(this.intensity == other.intensity) {
                        Precipitation(PKind.Rain(RKind.MIXED), this.intensity)
                    } else {
                        if(this.kind == other.kind) {
                            Precipitation(this.kind) // Same
                        } else {
                            Precipitation(PKind.Rain(RKind.MIXED))
                        }
                    }
                }
                // Equal snow intensities return the receiver unchanged; unequal ones rebuild the
                // receiver's kind with the default intensity.
                PKind.Snow::class.java -> {
                    return if(this.intensity == other.intensity) {
                        this
                    } else {
                        Precipitation(this.kind) // Same
                    }
                }
                else -> return null
            }
            // Only reached for two rain conditions whose kinds are equal.
            return this
        } else {
            // Rain plus snow gives MIXED rain at the larger of the two intensities. Snow plus
            // rain, or any other pair of kind classes, falls through to null.
            if(other is Precipitation && this.kind.isRain && other.kind.isSnow) { // Rain and Snow = Mixed rain
                return Precipitation(PKind.Rain(RKind.MIXED), intensity = if (this.intensity > other.intensity) this.intensity else other.intensity)
            }
        }
        return null
    }

    /**
     * Needs the same runtime class on both sides. Rain compares its inner kind and its intensity,
     * any other precipitation kind compares only the kind, and Storm compares only its kind.
     */
    override fun equals(other: Any?): Boolean {
        if(other is Condition && this::class.java == other::class.java) {
            when(this) {
                is Precipitation -> {
                    if(other is Precipitation) {
                        val kind = this.kind
                        val otherKind = other.kind
                        if(kind is PKind.Rain && otherKind is PKind.Rain) {
                            return kind.kind == otherKind.kind && this.intensity == other.intensity
                        }
                        return kind == otherKind
                    }
                }
                is Storm -> {
                    if(other is Storm) return this.kind == other.kind
                }
                else -> {
                    return this == other
                }
            }
        }
        return false
    }

    /**
     * Only Clear and Cloudy receivers combine. Equal levels, and Cloudiness values the tables do
     * not list, fall through to the final return this.
     */
    operator fun plus(addition: Condition): Condition? {
        when(this) {
            is Clear -> {
                when(addition) {
                    is Clear -> {
                        // The gap between the two clarity ordinals, passed through unsigned, picks
                        // the rule. For example, with addition at ordinal 3 and this at ordinal 1,
                        // the gap is 2, so the result is the clarity at ordinal 2, one below the
                        // larger ordinal.
                        val diff = unsigned(addition.clarity.ordinal - this.clarity.ordinal)
                        if(diff >= 2) {
                            if(addition.clarity.ordinal > this.clarity.ordinal) {
                                return Clear(Clarity.values()[addition.clarity.ordinal - 1])
                            } else {
                                return Clear(Clarity.values()[this.clarity.ordinal - 1])
                            }
                        }
                        // Neighbouring levels keep the larger ordinal. Equal levels give a gap of
                        // 0, so neither branch runs and the method returns this.
                        if(diff == 1) {
                            if(addition.clarity.ordinal > this.clarity.ordinal) {
                                return Clear(Clarity.values()[addition.clarity.ordinal])
                            } else {
                                return Clear(Clarity.values()[this.clarity.ordinal])
                            }
                        }
                    }
                    is Cloudy -> {
                        // Clear plus Cloudy: the result comes from a table keyed on cloud coverage
                        // and then on clarity. Cloudy plus Clear at the Cloudy branch uses the
                        // same table, so the order of these two operands does not change the
                        // result.
                        when(addition.coverage) {
                            Cloudiness.FULLY -> {
                                when(this.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Cloudy(Cloudiness.MOSTLY)
                                    }
                                    Clarity.PARTLY -> {
                                        return Cloudy(Cloudiness.MAINLY)
                                    }
                                    else -> {
                                        // Reached for any Clarity value other than the four
                                        // listed, and gives full cloud cover.
                                        return Cloudy(Cloudiness.FULLY)
                                    }
                                }
                            }
                            Cloudiness.MAINLY -> {
                                when(this.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Cloudy(Cloudiness.PARTLY)
                                    }
                                    else -> {
                                        return Cloudy(Cloudiness.MOSTLY)
                                    }
                                }
                            }
                            Cloudiness.MOSTLY -> {
                                when(this.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    else -> {
                                        return Cloudy(Cloudiness.MOSTLY)
                                    }
                                }
                            }
                            Cloudiness.PARTLY -> {
                                when(this.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.MAINLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.MAINLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Clear(Clarity.MOSTLY)
                                    }
                                    else -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    else -> {
                        // Clear plus Storm, Precipitation or Unclear has no blend and gives null.
                        return null
                    }
                }
            }
            is Cloudy -> {
                when(addition) {
                    is Cloudy -> {
                        // Uses the same gap rule as Clear plus Clear, but on coverage ordinals: a
                        // gap of two or more drops one below the larger ordinal, and a gap of one
                        // keeps the larger ordinal.
                        val diff = unsigned(addition.coverage.ordinal - this.coverage.ordinal)
                        if(diff >= 2) {
                            if(addition.coverage.ordinal > this.coverage.ordinal) {
                                return Cloudy(Cloudiness.values()[addition.coverage.ordinal - 1])
                            } else {
                                return Cloudy(Cloudiness.values()[this.coverage.ordinal - 1])
                            }
                        }
                        if(diff == 1) {
                            return Cloudy(Cloudiness.values()[if(addition.coverage.ordinal > this.coverage.ordinal) { addition.coverage.ordinal } else { this.coverage.ordinal }])
                        }
                    }
                    is Clear -> {
                        // The same coverage-by-clarity table as the Clear receiver, with the roles
                        // swapped.
                        when(this.coverage) {
                            Cloudiness.FULLY -> {
                                when(addition.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Cloudy(Cloudiness.MOSTLY)
                                    }
                                    Clarity.PARTLY -> {
                                        return Cloudy(Cloudiness.MAINLY)
                                    }
                                    else -> {
                                        return Cloudy(Cloudiness.FULLY)
                                    }
                                }
                            }
                            Cloudiness.MAINLY -> {
                                when(addition.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Cloudy(Cloudiness.PARTLY)
                                    }
                                    else -> {
                                        return Cloudy(Cloudiness.MOSTLY)
                                    }
                                }
                            }
                            Cloudiness.MOSTLY -> {
                                when(addition.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                    else -> {
                                        return Cloudy(Cloudiness.MOSTLY)
                                    }
                                }
                            }
                            Cloudiness.PARTLY -> {
                                when(addition.clarity) {
                                    Clarity.FULLY -> {
                                        return Clear(Clarity.MAINLY)
                                    }
                                    Clarity.MAINLY -> {
                                        return Clear(Clarity.MAINLY)
                                    }
                                    Clarity.MOSTLY -> {
                                        return Clear(Clarity.MOSTLY)
                                    }
                                    else -> {
                                        return Clear(Clarity.PARTLY)
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    else -> {
                        return null
                    }
                }
            }
            else -> {
                // Storm, Precipitation and Unclear receivers never combine through plus.
                return null
            }
        }
        // Only reached when the levels are equal or a coverage value is not in the table, and
        // returns the receiver unchanged.
        return this
    }
    /**
     * One-directional check: happiness 25 against 10 gives 15, which is more than 10, so it is
     * true. Swapping the two gives -15, which is false.
     */
    infix fun diff(to: Condition): Boolean {
        return happiness() - to.happiness() > 10
    }

    abstract val descriptiveMicro: String
    abstract val lessDescriptiveMicro: String
    abstract val leastDescriptiveMicro: String
    abstract val icon: String
    abstract val iconPriority: Int
    abstract val partOfSpeech: PartOfSpeech

    override val descriptiveLabel: String get() = descriptiveMicro
    /**
     * Uses the precipitation-specific full text only when the receiver is Precipitation; every
     * other subclass falls back to descriptiveMicro.
     */
    override val fullyDescriptiveLabel: String get() = precipitation?.descriptiveFullMicro ?: descriptiveMicro
    override val lessDescriptiveLabel: String get() = lessDescriptiveMicro
    /**
     * Only Storm has a tier; every other subclass reports null.
     */
    override val tier: ConditionTier? get() = if (this is Storm) ConditionTier.SEVERE else null

    abstract fun happiness(): Int
    abstract override val priority: Int

    /**
     * Cloudy and Unclear are the only subclasses that are not noteworthy.
     */
    override val isNoteworthy get() = when(this) {
        is Clear -> true
        is Storm -> true
        is Precipitation -> true
        else -> false
    }
    /**
     * True only when both sides are among Clear, Storm and Precipitation and are different
     * subclasses of them. Any pairing with Cloudy or Unclear, or two of the same subclass, gives
     * false.
     */
    infix fun isNoteworthyDifferent(to: Conditional): Boolean {
        when(this) {
            is Clear -> {
                when(to) {
                    is Precipitation -> return true
                    is Storm -> return true
                }
            }
            is Storm -> {
                when(to) {
                    is Clear -> return true
                    is Precipitation -> return true
                }
            }
            is Precipitation -> {
                when(to) {
                    is Clear -> return true
                    is Storm -> return true
                }
            }
            else -> {}
        }
        return false
    }

    /**
     * With the same runtime class, ignoreKind settles it at once. Otherwise any rain kind matches
     * any other rain kind, other precipitation kinds must be equal, Storm kinds must be equal, and
     * the other subclasses always match. With different classes, only the macros are compared.
     */
    override fun isSimilar(to: Conditional, ignoreKind: Boolean): Boolean { // Same class compares kinds, otherwise macros
        if(this::class.java == to::class.java) {
            if(ignoreKind) return true
            when(this) {
                is Precipitation -> {
                    to as? Precipitation ?: return true
                    if(this.kind.isRain) { // Any rain kind matches any other rain kind
                        return to.kind.isRain
                    } else {
                        return this.kind == to.kind
                    }
                }
                is Storm -> {
                    to as? Storm ?: return true
                    return this.kind == to.kind
                }
                else -> {
                    return true
                }
            }
        } else return this.macro == to.macro
    }
    infix fun isDifferent(to: Conditional): Boolean {
        // Calls isSimilar without ignoreKind, so the default declared on Conditional applies.
        return !isSimilar(to)
    }
    /**
     * Stops at the first similar argument. With no arguments it returns true.
     */
    fun isDiffTo(vararg conditions: Conditional): Boolean {
        for(other in conditions) {
            if(this.isSimilar(other)) { // Similar kind
                return false
            }
        }
        return true
    }
    /**
     * Gives the same answer as isDiffTo, but checks every argument instead of stopping early; with
     * no arguments, 0 equals 0 and it returns true.
     */
    fun isDiffToAll(vararg conditions: Conditional): Boolean {
        var i = 0
        for(other in conditions) {
            if(!this.isSimilar(other)) { // Different kind
                i += 1
            }
        }
        return i == conditions.count()
    }

    /**
     * Not marked operator, so it is called by name rather than with the minus sign. It returns
     * true for different runtime classes. For two Precipitation conditions it is true only when
     * neither kind is Mixed and the kinds differ. For two Storms it is true when their kinds
     * differ, and every other same-class pair gives false.
     */
    open fun minus(with: Condition): Boolean {
        if(with::class.java != this::class.java) return true
        when(this) {
            is Precipitation -> {
                if(with is Precipitation) {
                    return with.kind !is PKind.Mixed && this.kind !is PKind.Mixed && with.kind != this.kind
                }
            }
            is Storm -> {
                if(with is Storm) {
                    return with.kind != this.kind
                }
            }
            else -> {}
        }
        return false
    }
}
