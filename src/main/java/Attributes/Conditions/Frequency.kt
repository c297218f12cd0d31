/*
 * Classifies how often a condition occurs within a scope by turning a (hits, duration) pair into
 * one Frequency, and exposes string keys and predicates for the result. determine checks
 * totalOccurrences first when it is supplied. It then applies one of two ordered rule chains,
 * chosen by isScopeFidelityLo, where the first matching test wins. The key properties map
 * UNDETERMINED to an empty string.
 */
package Attributes.Conditions

import kotlinx.serialization.Serializable
import libs.Extensions.isZero
import libs.Extensions.nonZero
import libs.Extensions.onlyOnce

@Serializable
enum class Frequency
{
	CONSTANT,
	PREVALENT,
	BOUND,
	INTERMITTENT,
	SCATTERED,
	SPARSE,
	UNDETERMINED;

	companion object
	{
		// With totalOccurrences given, a count of 1 gives SPARSE, a count equal to scope gives
		// CONSTANT, and duration.isZero() gives BOUND, before the shared chains run; without it, a
		// zero duration returns UNDETERMINED instead.
		fun determine(from: Pair<Int, Int>, scope: Int, totalOccurrences: Int? = null, isScopeFidelityLo: Boolean = true): Frequency
		{
			val (hits, duration) = from

			if (totalOccurrences != null)
			{
				return if (totalOccurrences == 1)
					SPARSE
				else if (totalOccurrences == scope)
					CONSTANT
				else if (duration.isZero())
						BOUND
				else if (isScopeFidelityLo)
					if (duration.onlyOnce() && hits.isZero())
						SPARSE
					else if (hits.nonZero() && hits <= duration / 2)
						INTERMITTENT
					else if (hits > duration / 2)
						SCATTERED
					else if (hits.isZero() && duration == scope)
						CONSTANT
					else if (hits.isZero() && duration <= scope / 2)
						BOUND
					else
						PREVALENT
				else if (duration <= 10 && hits.isZero())
					SPARSE
				else if (hits.nonZero() && hits <= 2 && duration / 2 < scope)
					INTERMITTENT
				else if (hits.nonZero() && hits > 2 && duration / 2 < scope)
					SCATTERED
				else if (hits.isZero() && duration == scope)
					CONSTANT
				else if (hits.isZero() && duration < scope / 2)
					BOUND
				else
					PREVALENT
			}
			else if (duration.isZero())
				return UNDETERMINED
			else if (isScopeFidelityLo)
				return if (duration.onlyOnce() && hits.isZero())
					SPARSE
				else if (hits.nonZero() && hits <= duration / 2)
					INTERMITTENT
				else if (hits > duration / 2)
					SCATTERED
				else if (hits.isZero() && duration == scope)
					CONSTANT
				else if (hits.isZero() && duration <= scope / 2)
					BOUND
				else
					PREVALENT
			else
				return if (duration <= 10 && hits.isZero())
					SPARSE
				else if (hits.nonZero() && hits <= 2 && duration / 2 < scope)
					INTERMITTENT
				else if (hits.nonZero() && hits > 2 && duration / 2 < scope)
					SCATTERED
				else if (hits.isZero() && duration == scope)
					CONSTANT
				else if (hits.isZero() && duration < scope / 2)
					BOUND
				else
					PREVALENT
		}
	}

	val strKey: String get() = when (this)
	{
		CONSTANT -> 		"constant"
		PREVALENT -> 		"prevalent"
		BOUND -> 			"bound"
		INTERMITTENT -> 	"intermittent"
		SCATTERED -> 		"scattered"
		SPARSE -> 			"sparse"
		UNDETERMINED -> 	""
	}
	// Merges INTERMITTENT and SCATTERED into "divided", matching isDivided().
	val strSimpleKey: String get() = when (this)
	{
		CONSTANT -> 		"constant"
		PREVALENT -> 		"prevalent"
		BOUND -> 			"bound"
		INTERMITTENT -> 	"divided"
		SCATTERED -> 		"divided"
		SPARSE -> 			"sparse"
		UNDETERMINED -> 	""
	}
	// Only BOUND takes a distinct plural; every other value reuses strKey.
	val strPluralisedKey: String get() = when (this)
	{
		BOUND -> 		"bounds"
		else -> 		strKey
	}

	fun isBound(): Boolean 			= this == BOUND
	fun isConstant(): Boolean 		= this == CONSTANT
	val isDetermined: Boolean 	get() = this != UNDETERMINED
	fun isDivided(): Boolean 		= this == INTERMITTENT || this == SCATTERED
	fun isIntermittent(): Boolean 	= this == INTERMITTENT
	fun isPrevalent(): Boolean 		= this == PREVALENT
	fun isScattered(): Boolean 		= this == SCATTERED
	fun isNotDivided(): Boolean 	= !this.isDivided()
	fun isSome(): Boolean 			= !this.isNone()
	val isSparse: Boolean 		get() = this == SPARSE
	fun isNone(): Boolean 			= this == UNDETERMINED
	// Compares by reversed declaration order, so SPARSE.lessThan(CONSTANT) is true because ordinal
	// 5 > 0.
	fun lessThan(other: Frequency): Boolean = this.ordinal > other.ordinal
	// True only when this equals to and every sameAs entry; for example,
	// CONSTANT.isEqual(CONSTANT, BOUND) is false.
	fun isEqual(to: Frequency, vararg sameAs: Frequency): Boolean
	{
		return if (this == to)
		{
			if (sameAs.isNotEmpty())
				sameAs.all { this == it }
			else
				true
		}
		else false
	}
}
