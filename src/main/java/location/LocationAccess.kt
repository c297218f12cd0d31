package location

import store.Feature
import store.Tier

/**
 * Background location refresh needs a tier that reaches [Feature.BACKGROUND_LOCATION]. An active
 * subscription on a product that is no longer sold does not carry the feature.
 */
fun hasBackgroundLocationFeatureAccess(
    tier: Tier,
    isActiveSubscriptionOnDeprecatedProduct: Boolean,
): Boolean = tier.includes(Feature.BACKGROUND_LOCATION.minRequirement) &&
    !isActiveSubscriptionOnDeprecatedProduct
