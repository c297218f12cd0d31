package store

import zenletia.zenletia.Settings.settings

/**
 * What the paywall sheet offers: a blocked feature, the basic-member pitch, a tier, or the default
 * offer. [canAccess] checks a feature against the current tier.
 */
sealed class Paywall {
    data class Feature(val feature: store.Feature) : Paywall()

    data object Basic : Paywall()

    data object Default : Paywall()

    data class Tier(val tier: store.Tier) : Paywall()

    companion object {
        /**
         * Reads the tier at the time of the call; the tier only changes through the store.
         */
        fun canAccess(feature: store.Feature): Boolean =
            settings.tier.value.includes(feature.minRequirement)
    }
}
