package varStrings

import Props.Endpoint
import Props.EndpointGroup
import Props.MapEndpoint

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe

import navigation.Section
import networking.sources.Source
import store.Plan
import store.Tier

/** The endpoint's name as the picker settings list it, e.g. "apparent temperature". */
fun getPickerSettingsDisplayName(endpoint: Endpoint): String =
    localizationProvider.getString("endpoint_${endpoint.name.lowercase()}")

/** The group's name, e.g. "wind". */
val EndpointGroup.groupDisplayName: String
    get() = localizationProvider.getString("endpoint_group_${name.lowercase()}")

/** The group's name, as [groupDisplayName] gives it. */
@JvmName("groupDisplayNameOf")
fun getGroupDisplayName(group: EndpointGroup): String = group.groupDisplayName

/** The map layer's short name for its chip, e.g. "radar". */
val MapEndpoint.shortDisplayName: String
    get() = localizationProvider.getString("map_endpoint_${name.lowercase()}")

/** The timeframe's name, e.g. "afternoon". */
fun Timeframe.getDisplayName(): String =
    localizationProvider.getString("timeframe_${name.lowercase()}")

/** The timeframe's name in the plural, e.g. "afternoons". */
val Timeframe.pluralized: String
    get() = localizationProvider.getString("timeframe_${name.lowercase()}_plural")

/** The weather source's name. */
fun Source.getString(): String =
    localizationProvider.getString("source_${name.lowercase()}")

/** The membership tier's name, e.g. "plus". */
val Tier.title: String
    get() = localizationProvider.getString("tier_${name.lowercase()}")

@JvmName("tierTitle")
fun Tier.getTitle(): String = title

/** How the plan is paid, e.g. "yearly". */
val Plan.label: String
    get() = localizationProvider.getString("plan_${name.lowercase()}")

/** The title of the home tab's section, e.g. "daily". */
fun Section.getTitle(): String =
    localizationProvider.getString("section_${name.lowercase()}")
