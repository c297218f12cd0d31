/*
 * Maps short alert code strings to a fixed set of alert kinds, each carrying the codes that select
 * it and a display color written as '#' plus six hex digits. Callers turn a raw code into an entry
 * with fromCode, which scans entries in declaration order and returns null for a code no entry
 * lists. They then use colorHex for display and getString for a localized name keyed on the
 * entry's lowercased constant name. The exact spelling of each code, the constant names and the
 * entry order are all part of the behavior: editing them changes lookups or localization keys.
 */
package networking.sources.xWeather

import varStrings.localizationProvider

/**
 * Entries are reached by code string through fromCode rather than by name, so unused-symbol
 * warnings would otherwise flag every entry that no code names directly.
 */
@Suppress("unused")
enum class AlertType(val codes: List<String>, val colorHex: String) {
    /**
     * Codes in this group come in two shapes: three letters such as "TOE", or two letters, a dot
     * and one letter such as "AR.W". In most dotted codes the last letter matches the entry's
     * kind: W for warnings, A for watches, Y for advisories and S for statements.
     */
    ALERT_911_TELEPHONE_OUTAGE(listOf("TOE"), "#c0c0c0"),
    ADMINISTRATIVE_MESSAGE(listOf("ADR"), "#c0c0c0"),
    /**
     * An entry may list several codes, so fromCode returns AIR_QUALITY_ALERT for either "AQA" or
     * "AQ.S".
     */
    AIR_QUALITY_ALERT(listOf("AQA", "AQ.S"), "#808080"),
    AIR_STAGNATION_ADVISORY(listOf("AS.Y"), "#808080"),
    ARCTIC_OUTFLOW_WARNING(listOf("AR.W"), "#6d97e0"),
    ASHFALL_ADVISORY(listOf("AF.Y", "MH.Y"), "#a9a9a9"),
    ASHFALL_WARNING(listOf("AF.W"), "#a9a9a9"),
    AVALANCHE_WARNING(listOf("AVW"), "#1e90ff"),
    AVALANCHE_WATCH(listOf("AVA"), "#f4a460"),
    AVALANCHE_ADVISORY(listOf("AV.Y"), "#cd853f"),
    BEACH_HAZARD_STATEMENT(listOf("BH.S"), "#40e0d0"),
    BLIZZARD_WARNING(listOf("BZ.W"), "#ff4500"),
    BLOWING_DUST_ADVISORY(listOf("DU.Y"), "#bdb76b"),
    BLOWING_SNOW_ADVISORY(listOf("BS.Y"), "#add8e6"),
    BRISK_WIND_ADVISORY(listOf("BW.Y"), "#d8bfd8"),
    CHILD_ABDUCTION_EMERGENCY(listOf("CAE"), "#ffffff"),
    CIVIL_DANGER_WARNING(listOf("CDW"), "#ffb6c1"),
    CIVIL_EMERGENCY_MESSAGE(listOf("CEM"), "#ffb6c1"),
    COASTAL_FLOOD_ADVISORY(listOf("CF.Y"), "#7cfc00"),
    COASTAL_FLOOD_STATEMENT(listOf("CF.S"), "#6b8e23"),
    COASTAL_FLOOD_WARNING(listOf("CF.W"), "#228b22"),
    COASTAL_FLOOD_WATCH(listOf("CF.A"), "#66cdaa"),
    COLD_WEATHER_ADVISORY(listOf("CW.Y"), "#afeeee"),
    /**
     * Three codes share this entry, so "MF.Y" and "FO.Y" yield DENSE_FOG_ADVISORY just as "FG.Y"
     * does.
     */
    DENSE_FOG_ADVISORY(listOf("FG.Y", "MF.Y", "FO.Y"), "#708090"),
    DENSE_SMOKE_ADVISORY(listOf("SM.Y", "MS.Y"), "#f0e68c"),
    DUST_ADVISORY(listOf("DS.Y"), "#bdb76b"),
    DUST_STORM_WARNING(listOf("DS.W"), "#ffe4c4"),
    EARTHQUAKE_WARNING(listOf("EQW"), "#8b4513"),
    EVACUATION_IMMEDIATE(listOf("EVI"), "#7fff00"),
    EXTREME_COLD_WARNING(listOf("EC.W"), "#0000ff"),
    EXTREME_COLD_WATCH(listOf("EC.A"), "#5f9ea0"),
    EXTREME_FIRE_DANGER(listOf("RFD"), "#e9967a"),
    EXTREME_HEAT_WARNING(listOf("XH.W"), "#c71585"),
    EXTREME_HEAT_WATCH(listOf("XH.A"), "#800000"),
    EXTREME_WIND_WARNING(listOf("EW.W"), "#ff8c00"),
    FIRE_WARNING(listOf("FRW"), "#a0522d"),
    FIRE_WEATHER_WATCH(listOf("FW.A"), "#ffdead"),
    /**
     * The flash flood entries accept both the dotted and the three-letter form of each code, so
     * "FF.W" and "FFW" both return FLASH_FLOOD_WARNING.
     */
    FLASH_FLOOD_STATEMENT(listOf("FF.S", "FFS"), "#8b0000"),
    FLASH_FLOOD_WARNING(listOf("FF.W", "FFW"), "#8b0000"),
    FLASH_FLOOD_WATCH(listOf("FF.A", "FFA"), "#2e8b57"),
    FLASH_FREEZE_WARNING(listOf("FE.W"), "#6d97e0"),
    FLOOD_ADVISORY(listOf("FA.Y"), "#00ff7f"),
    /**
     * This is a separate entry rather than an extra code on FLOOD_ADVISORY. As a result, "FL.Y"
     * resolves to FLOOD_ADVISORY_ALT and uses its own localization key "flood_advisory_alt", even
     * though the color matches FLOOD_ADVISORY.
     */
    FLOOD_ADVISORY_ALT(listOf("FL.Y"), "#00ff7f"),
    FLOOD_STATEMENT(listOf("FL.S"), "#00ff00"),
    FLOOD_WARNING(listOf("FL.W", "FA.W"), "#00ff00"),
    FLOOD_WATCH(listOf("FL.A", "FA.A"), "#2e8b57"),
    FREEZE_WARNING(listOf("FZ.W"), "#483d8b"),
    FREEZE_WATCH(listOf("FZ.A"), "#00ffff"),
    FREEZING_DRIZZLE_ADVISORY(listOf("ZL.Y"), "#6a5acd"),
    FREEZING_FOG_ADVISORY(listOf("ZF.Y"), "#008080"),
    FREEZING_RAIN_WARNING(listOf("ZR.W"), "#8b008b"),
    FREEZING_SPRAY_ADVISORY(listOf("ZY.Y"), "#00bfff"),
    FROST_ADVISORY(listOf("FR.Y"), "#6495ed"),
    GALE_WARNING(listOf("GL.W"), "#dda0dd"),
    GALE_WATCH(listOf("GL.A"), "#ffc0cb"),
    HAZARDOUS_MATERIALS_WARNING(listOf("HMW"), "#4b0082"),
    HAZARDOUS_SEAS_WARNING(listOf("SE.W"), "#d8bfd8"),
    HAZARDOUS_SEAS_WATCH(listOf("SE.A"), "#483d8b"),
    HAZARDOUS_WEATHER_OUTLOOK(listOf("HWO"), "#eee8aa"),
    HEAT_ADVISORY(listOf("HT.Y"), "#ff7f50"),
    HEAT_WARNING(listOf("HT.W"), "#ff4811"),
    HEAVY_FREEZING_SPRAY_WARNING(listOf("UP.W"), "#00bfff"),
    HEAVY_FREEZING_SPRAY_WATCH(listOf("UP.A"), "#bc8f8f"),
    HEAVY_SNOW_WARNING(listOf("HS.W"), "#8a2be2"),
    HIGH_SURF_ADVISORY(listOf("SU.Y"), "#ba55d3"),
    HIGH_SURF_WARNING(listOf("SU.W"), "#228b22"),
    HIGH_WIND_WARNING(listOf("HW.W"), "#daa520"),
    HIGH_WIND_WATCH(listOf("HW.A"), "#b8860b"),
    HURRICANE_FORCE_WIND_WARNING(listOf("HF.W"), "#cd5c5c"),
    HURRICANE_FORCE_WIND_WATCH(listOf("HF.A"), "#9932cc"),
    HURRICANE_LOCAL_STATEMENT(listOf("HU.S"), "#ffe4b5"),
    HURRICANE_WARNING(listOf("HU.W"), "#dc143c"),
    HURRICANE_WATCH(listOf("HU.A"), "#ff00ff"),
    ICE_PELLETS_WARNING(listOf("IP.W"), "#87ceeb"),
    ICE_PELLETS_ADVISORY(listOf("IP.Y"), "#7b68ee"),
    ICE_STORM_WARNING(listOf("IS.W"), "#8b008b"),
    LAKE_EFFECT_SNOW_AND_BLOWING_SNOW_ADVISORY(listOf("LB.Y"), "#87cefa"),
    LAKE_EFFECT_SNOW_WARNING(listOf("LE.W"), "#008b8b"),
    LAKE_WIND_ADVISORY(listOf("LW.Y"), "#d2b48c"),
    LAKESHORE_FLOOD_ADVISORY(listOf("LS.Y"), "#7cfc00"),
    LAKESHORE_FLOOD_STATEMENT(listOf("LS.S"), "#6b8e23"),
    LAKESHORE_FLOOD_WARNING(listOf("LS.W"), "#228b22"),
    LAKESHORE_FLOOD_WATCH(listOf("LS.A"), "#66cdaa"),
    LAW_ENFORCEMENT_WARNING(listOf("LEW"), "#c0c0c0"),
    LOCAL_AREA_EMERGENCY(listOf("LAE"), "#c0c0c0"),
    LOW_WATER_ADVISORY(listOf("LO.Y"), "#a52a2a"),
    MARINE_WEATHER_STATEMENT(listOf("MWS"), "#ffdab9"),
    NUCLEAR_POWER_PLANT_WARNING(listOf("NUW"), "#4b0082"),
    RADIOLOGICAL_HAZARD_WARNING(listOf("RHW"), "#4b0082"),
    RAINFALL_WARNING(listOf("RA.W"), "#47ff81"),
    RED_FLAG_WARNING(listOf("FW.W", "RFW"), "#ff1493"),
    RIP_CURRENT_STATEMENT(listOf("RP.S"), "#40e0d0"),
    SEVERE_THUNDERSTORM_WARNING(listOf("SV.W"), "#ffa500"),
    SEVERE_THUNDERSTORM_WATCH(listOf("SV.A"), "#db7093"),
    SEVERE_WEATHER_STATEMENT(listOf("SP.S"), "#00ffff"),
    SHELTER_IN_PLACE_WARNING(listOf("SPW"), "#fa8072"),
    SHORT_TERM_FORECAST(listOf("NOW"), "#98fb98"),
    SMALL_CRAFT_ADVISORY(listOf("SC.Y"), "#d8bfd8"),
    /**
     * The small craft variants share one color with SMALL_CRAFT_ADVISORY, so only their localized
     * names set them apart; each still needs its own key, such as "small_craft_advisory_haz_seas".
     */
    SMALL_CRAFT_ADVISORY_HAZ_SEAS(listOf("SW.Y"), "#d8bfd8"),
    SMALL_CRAFT_ADVISORY_ROUGH_BAR(listOf("RB.Y"), "#d8bfd8"),
    SMALL_CRAFT_ADVISORY_WINDS(listOf("SI.Y"), "#d8bfd8"),
    SMOG_WARNING(listOf("SO.W"), "#f0e68c"),
    SNOW_SQUALL_WARNING(listOf("SQ.W"), "#cc0084"),
    SNOW_SQUALL_WATCH(listOf("SQ.A"), "#00a09e"),
    SQUALL_WARNING(listOf("QU.W"), "#ffd863"),
    SQUALL_WATCH(listOf("QU.A"), "#ffa500"),
    SNOW_AND_BLOWING_SNOW_ADVISORY(listOf("SB.Y"), "#b0e0e6"),
    SNOWFALL_WARNING(listOf("SN.W"), "#28eef0"),
    SPECIAL_MARINE_WARNING(listOf("MA.W"), "#ffa500"),
    SPECIAL_WEATHER_ADVISORY(listOf("SP.Y"), "#ffe4b5"),
    /**
     * This entry mixes shapes: the three-letter "SPS" and the dotted "HY.Y". Here a trailing Y
     * maps to a statement, so the suffix pattern from the first group is not a rule lookups can
     * rely on.
     */
    SPECIAL_WEATHER_STATEMENT(listOf("SPS", "SP.S", "HY.Y"), "#ffe4b5"),
    STORM_SURGE_WARNING(listOf("SS.W"), "#b524f7"),
    STORM_SURGE_WATCH(listOf("SS.A"), "#db7ff7"),
    STORM_WARNING(listOf("SR.W"), "#9400d3"),
    STORM_WATCH(listOf("SR.A"), "#ffe4b5"),
    TORNADO_WARNING(listOf("TO.W"), "#ff0000"),
    TORNADO_WATCH(listOf("TO.A"), "#ffff00"),
    TROPICAL_CYCLONE_STATEMENT(listOf("TC.S"), "#ffe4b5"),
    TROPICAL_STORM_LOCAL_STATEMENT(listOf("TR.S"), "#ffe4b5"),
    TROPICAL_STORM_WARNING(listOf("TR.W"), "#b22222"),
    TROPICAL_STORM_WATCH(listOf("TR.A"), "#f08080"),
    TROPICAL_STORM_WIND_WARNING(listOf("TI.W"), "#b22222"),
    TROPICAL_STORM_WIND_ADVISORY(listOf("TI.Y"), "#f08080"),
    TSUNAMI_ADVISORY(listOf("TS.Y"), "#d2691e"),
    TSUNAMI_WARNING(listOf("TS.W"), "#fd6347"),
    TSUNAMI_WATCH(listOf("TS.A"), "#ff00ff"),
    TYPHOON_LOCAL_STATEMENT(listOf("TY.S"), "#ffe4b5"),
    TYPHOON_WARNING(listOf("TY.W"), "#dc143c"),
    TYPHOON_WATCH(listOf("TY.A"), "#ff00ff"),
    VOLCANO_WARNING(listOf("VOW"), "#696969"),
    WEATHER_ADVISORY(listOf("WX.Y"), "#e8e172"),
    WEATHER_WARNING(listOf("WX.W"), "#ffc838"),
    WIND_ADVISORY(listOf("WI.Y"), "#d2b48c"),
    WIND_WARNING(listOf("WI.W"), "#f3aa00"),
    WINTER_STORM_WARNING(listOf("WS.W"), "#ff69b4"),
    /**
     * Matching compares whole strings, not prefixes. So "LE.A" and "BZ.A" resolve to
     * WINTER_STORM_WATCH, while "LE.W" resolves to LAKE_EFFECT_SNOW_WARNING and "BZ.W" to
     * BLIZZARD_WARNING.
     */
    WINTER_STORM_WATCH(listOf("WS.A", "LE.A", "BZ.A"), "#4682b4"),
    /**
     * "ZR.Y" lands here while "ZR.W" goes to FREEZING_RAIN_WARNING, so codes sharing a two-letter
     * part can belong to unrelated entries.
     */
    WINTER_WEATHER_ADVISORY(listOf("WW.Y", "LE.Y", "ZR.Y"), "#7b68ee"),

    /**
     * This group uses codes of the form "AW.", a two-letter hazard part, a dot and a level part.
     * Within each hazard the four entries use EX, MD, MN and SV for the EXTREME, MODERATE, MINOR
     * and SEVERE constants, each with its own shade of one hue.
     */
    EXTREME_AVALANCHE(listOf("AW.AV.EX"), "#1E90FF"),
    MODERATE_AVALANCHE(listOf("AW.AV.MD"), "#79A5EB"),
    MINOR_AVALANCHE(listOf("AW.AV.MN"), "#93AFE0"),
    SEVERE_AVALANCHE(listOf("AW.AV.SV"), "#589AF5"),
    EXTREME_BLIZZARD(listOf("AW.BZ.EX"), "#9AFF00"),
    MODERATE_BLIZZARD(listOf("AW.BZ.MD"), "#6BB100"),
    MINOR_BLIZZARD(listOf("AW.BZ.MN"), "#538900"),
    SEVERE_BLIZZARD(listOf("AW.BZ.SV"), "#83D800"),
    EXTREME_COASTAL_EVENT(listOf("AW.CE.EX"), "#40E0D0"),
    MODERATE_COASTAL_EVENT(listOf("AW.CE.MD"), "#169F9B"),
    MINOR_COASTAL_EVENT(listOf("AW.CE.MN"), "#008080"),
    SEVERE_COASTAL_EVENT(listOf("AW.CE.SV"), "#2BBFB6"),
    EXTREME_DROUGHT(listOf("AW.DR.EX"), "#C76638"),
    MODERATE_DROUGHT(listOf("AW.DR.MD"), "#D89575"),
    MINOR_DROUGHT(listOf("AW.DR.MN"), "#E1AD94"),
    SEVERE_DROUGHT(listOf("AW.DR.SV"), "#D07E57"),
    EXTREME_DUST_STORM(listOf("AW.DS.EX"), "#FFCA8C"),
    MODERATE_DUST_STORM(listOf("AW.DS.MD"), "#FFE2BF"),
    MINOR_DUST_STORM(listOf("AW.DS.MN"), "#FFEDD9"),
    SEVERE_DUST_STORM(listOf("AW.DS.SV"), "#FFD6A6"),
    EXTREME_FLASH_FLOOD(listOf("AW.FF.EX"), "#1A5032"),
    MODERATE_FLASH_FLOOD(listOf("AW.FF.MD"), "#30905A"),
    MINOR_FLASH_FLOOD(listOf("AW.FF.MN"), "#3AB06E"),
    SEVERE_FLASH_FLOOD(listOf("AW.FF.SV"), "#257046"),
    EXTREME_FOG(listOf("AW.FG.EX"), "#708090"),
    MODERATE_FOG(listOf("AW.FG.MD"), "#A6AAAF"),
    MINOR_FOG(listOf("AW.FG.MN"), "#C0C0C0"),
    SEVERE_FOG(listOf("AW.FG.SV"), "#8B959F"),
    EXTREME_FLOOD(listOf("AW.FL.EX"), "#00FF02"),
    MODERATE_FLOOD(listOf("AW.FL.MD"), "#09B153"),
    MINOR_FLOOD(listOf("AW.FL.MN"), "#2E8B57"),
    SEVERE_FLOOD(listOf("AW.FL.SV"), "#00D843"),
    EXTREME_FROST(listOf("AW.FO.EX"), "#1B63E4"),
    MODERATE_FROST(listOf("AW.FO.MD"), "#6E9CEE"),
    MINOR_FROST(listOf("AW.FO.MN"), "#97B8F3"),
    SEVERE_FROST(listOf("AW.FO.SV"), "#447FE9"),
    EXTREME_FOREST_FIRE(listOf("AW.FR.EX"), "#D84E0E"),
    MODERATE_FOREST_FIRE(listOf("AW.FR.MD"), "#E67F59"),
    MINOR_FOREST_FIRE(listOf("AW.FR.MN"), "#E9967A"),
    SEVERE_FOREST_FIRE(listOf("AW.FR.SV"), "#E06738"),
    EXTREME_FREEZING_SPRAY(listOf("AW.FS.EX"), "#009ED2"),
    MODERATE_FREEZING_SPRAY(listOf("AW.FS.MD"), "#40CFFF"),
    MINOR_FREEZING_SPRAY(listOf("AW.FS.MN"), "#6ADAFF"),
    SEVERE_FREEZING_SPRAY(listOf("AW.FS.SV"), "#14BAF1"),
    EXTREME_FIRE_WEATHER(listOf("AW.FW.EX"), "#FDCA72"),
    MODERATE_FIRE_WEATHER(listOf("AW.FW.MD"), "#FEE2B0"),
    MINOR_FIRE_WEATHER(listOf("AW.FW.MN"), "#FEEDD0"),
    SEVERE_FIRE_WEATHER(listOf("AW.FW.SV"), "#FDD691"),
    EXTREME_HAIL(listOf("AW.HL.EX"), "#F61ED6"),
    MODERATE_HAIL(listOf("AW.HL.MD"), "#B8079D"),
    MINOR_HAIL(listOf("AW.HL.MN"), "#8F067A"),
    SEVERE_HAIL(listOf("AW.HL.SV"), "#E109C0"),
    EXTREME_HIGH_TEMPERATURE(listOf("AW.HT.EX"), "#FF1493"),
    MODERATE_HIGH_TEMPERATURE(listOf("AW.HT.MD"), "#FF686B"),
    MINOR_HIGH_TEMPERATURE(listOf("AW.HT.MN"), "#FF7F4F"),
    SEVERE_HIGH_TEMPERATURE(listOf("AW.HT.SV"), "#FF4B81"),
    EXTREME_ICEBERG(listOf("AW.IB.EX"), "#E7189A"),
    MODERATE_ICEBERG(listOf("AW.IB.MD"), "#A0116B"),
    MINOR_ICEBERG(listOf("AW.IB.MN"), "#7C0D53"),
    SEVERE_ICEBERG(listOf("AW.IB.SV"), "#C31582"),
    EXTREME_LIGHTNING(listOf("AW.LI.EX"), "#FFFF02"),
    MODERATE_LIGHTNING(listOf("AW.LI.MD"), "#F5EE73"),
    MINOR_LIGHTNING(listOf("AW.LI.MN"), "#F0E68C"),
    SEVERE_LIGHTNING(listOf("AW.LI.SV"), "#FAF752"),
    EXTREME_LOW_TEMPERATURE(listOf("AW.LT.EX"), "#9933CC"),
    MODERATE_LOW_TEMPERATURE(listOf("AW.LT.MD"), "#C580D6"),
    MINOR_LOW_TEMPERATURE(listOf("AW.LT.MN"), "#DDA0DD"),
    SEVERE_LOW_TEMPERATURE(listOf("AW.LT.SV"), "#AE5DD1"),
    EXTREME_RAIN(listOf("AW.RA.EX"), "#00E672"),
    MODERATE_RAIN(listOf("AW.RA.MD"), "#7BF48A"),
    MINOR_RAIN(listOf("AW.RA.MN"), "#98FB98"),
    SEVERE_RAIN(listOf("AW.RA.SV"), "#55ED7D"),
    EXTREME_HAZARDOUS_ROAD_CONDITIONS(listOf("AW.RC.EX"), "#E69200"),
    MODERATE_HAZARDOUS_ROAD_CONDITIONS(listOf("AW.RC.MD"), "#FFBE4D"),
    MINOR_HAZARDOUS_ROAD_CONDITIONS(listOf("AW.RC.MN"), "#FFD080"),
    SEVERE_HAZARDOUS_ROAD_CONDITIONS(listOf("AW.RC.SV"), "#FFAB1A"),
    EXTREME_RAIN_FLOOD(listOf("AW.RF.EX"), "#B80000"),
    MODERATE_RAIN_FLOOD(listOf("AW.RF.MD"), "#DF4844"),
    MINOR_RAIN_FLOOD(listOf("AW.RF.MN"), "#F06262"),
    SEVERE_RAIN_FLOOD(listOf("AW.RF.SV"), "#CD2C25"),
    EXTREME_SHEEP_GRAZING(listOf("AW.SH.EX"), "#807060"),
    MODERATE_SHEEP_GRAZING(listOf("AW.SH.MD"), "#C2B2A3"),
    MINOR_SHEEP_GRAZING(listOf("AW.SH.MN"), "#DDCFC2"),
    SEVERE_SHEEP_GRAZING(listOf("AW.SH.SV"), "#9E8B7A"),
    EXTREME_SNOW_OR_ICE(listOf("AW.SI.EX"), "#01BFFF"),
    MODERATE_SNOW_OR_ICE(listOf("AW.SI.MD"), "#3787EA"),
    MINOR_SNOW_OR_ICE(listOf("AW.SI.MN"), "#4169E1"),
    SEVERE_SNOW_OR_ICE(listOf("AW.SI.SV"), "#29A3F4"),
    /**
     * All four special-weather levels share one color, so colorHex alone cannot tell these levels
     * apart.
     */
    EXTREME_SPECIAL_WEATHER(listOf("AW.SP.EX"), "#FFE4B5"),
    MODERATE_SPECIAL_WEATHER(listOf("AW.SP.MD"), "#FFE4B5"),
    MINOR_SPECIAL_WEATHER(listOf("AW.SP.MN"), "#FFE4B5"),
    SEVERE_SPECIAL_WEATHER(listOf("AW.SP.SV"), "#FFE4B5"),
    EXTREME_SQUALL(listOf("AW.SQ.EX"), "#FFBF00"),
    MODERATE_SQUALL(listOf("AW.SQ.MD"), "#FFD65D"),
    MINOR_SQUALL(listOf("AW.SQ.MN"), "#FFE28B"),
    SEVERE_SQUALL(listOf("AW.SQ.SV"), "#FFCB2E"),
    EXTREME_STORM_SURGE(listOf("AW.SS.EX"), "#9B08DD"),
    MODERATE_STORM_SURGE(listOf("AW.SS.MD"), "#C553F9"),
    MINOR_STORM_SURGE(listOf("AW.SS.MN"), "#D584FB"),
    SEVERE_STORM_SURGE(listOf("AW.SS.SV"), "#B422F7"),
    EXTREME_TORNADO(listOf("AW.TO.EX"), "#E60000"),
    MODERATE_TORNADO(listOf("AW.TO.MD"), "#FF4D4D"),
    MINOR_TORNADO(listOf("AW.TO.MN"), "#FF8080"),
    SEVERE_TORNADO(listOf("AW.TO.SV"), "#FF1A1A"),
    EXTREME_TROPICAL_STORM(listOf("AW.TR.EX"), "#E62E2E"),
    MODERATE_TROPICAL_STORM(listOf("AW.TR.MD"), "#EF7A7A"),
    MINOR_TROPICAL_STORM(listOf("AW.TR.MN"), "#F4A0A0"),
    SEVERE_TROPICAL_STORM(listOf("AW.TR.SV"), "#EB5454"),
    EXTREME_THUNDERSTORM(listOf("AW.TS.EX"), "#FF0000"),
    MODERATE_THUNDERSTORM(listOf("AW.TS.MD"), "#FF7000"),
    MINOR_THUNDERSTORM(listOf("AW.TS.MN"), "#FF8C00"),
    SEVERE_THUNDERSTORM(listOf("AW.TS.SV"), "#FF4E00"),
    EXTREME_VOLCANIC_ACTIVITY(listOf("AW.VO.EX"), "#284343"),
    MODERATE_VOLCANIC_ACTIVITY(listOf("AW.VO.MD"), "#477878"),
    MINOR_VOLCANIC_ACTIVITY(listOf("AW.VO.MN"), "#579393"),
    SEVERE_VOLCANIC_ACTIVITY(listOf("AW.VO.SV"), "#375D5D"),
    EXTREME_WIND(listOf("AW.WI.EX"), "#FFC125"),
    MODERATE_WIND(listOf("AW.WI.MD"), "#E2BA76"),
    MINOR_WIND(listOf("AW.WI.MN"), "#EBCFA8"),
    SEVERE_WIND(listOf("AW.WI.SV"), "#DAA520"),
    /**
     * The "AW.UK." codes map to the UNKNOWN entries. They follow the same four-level pattern,
     * using grey shades.
     */
    EXTREME_UNKNOWN(listOf("AW.UK.EX"), "#D3D3D3"),
    MODERATE_UNKNOWN(listOf("AW.UK.MD"), "#E1E1E1"),
    MINOR_UNKNOWN(listOf("AW.UK.MN"), "#E8E8E8"),
    SEVERE_UNKNOWN(listOf("AW.UK.SV"), "#DADADA");

    /**
     * Builds the localization key from the constant's name; for example, TORNADO_WARNING asks for
     * "tornado_warning". Renaming a constant therefore changes which string is fetched, and each
     * name needs a matching key wherever localizationProvider reads its strings.
     */
    fun getString() = localizationProvider.getString(name.lowercase())

    /**
     * Holds the reverse lookup from code to entry. There is no prebuilt map, so each call walks
     * the entries again.
     */
    companion object {
        // Returns the first entry, in declaration order, whose codes contain code, or null when
        // none does. If a code is listed by two entries, the earlier one wins, so moving an entry
        // up or down can change results.
        fun fromCode(code: String): AlertType? {
            // This is a linear scan, comparing code against each entry's list in turn. For "FFW",
            // FLASH_FLOOD_STATEMENT fails on "FF.S" and "FFS", then FLASH_FLOOD_WARNING matches on
            // its second code. A code near the end, such as "AW.UK.SV", is matched only after
            // every earlier entry fails.
            for (value in entries) if (code in value.codes) return value
            // Reached when no entry lists the code, including a lowercase or otherwise misspelled
            // one such as "to.w", so callers must handle null.
            return null
        }
    }
}
