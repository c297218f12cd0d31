/*
 * Sums up a week's forecast, split into weekframe phases, into one prevailing condition, and
 * answers where a given condition holds. Construction runs setCondition. It groups phases by their
 * micro and macro condition and merges related rain, snow, cloudy and clear groups. It then picks
 * the commonest group, subject to phase-count and day-count thresholds, and finally calls
 * setTiming to copy start and end times from the phases that share the winner. exceptionalPhase
 * and the context methods read that stored condition together with the phase map to say whether it
 * covers one phase, several, all, or all but one.
 */
package Series.Day.Week

import Cast.Day.DayCast

import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Attributes.Time.Weekframe.END
import zenletia.zenletia.Attributes.Time.Weekframe.MIDDLE
import zenletia.zenletia.Attributes.Time.Weekframe.START
import zenletia.zenletia.Attributes.Time.Weekframe.WEEKEND
import zenletia.zenletia.Attributes.Time.isFirst

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.Serializable

import libs.Extensions.isMany
import libs.Extensions.isSingle

/**
 * Every scanning method walks phases in map insertion order, so that order decides which phase
 * wins when several match, such as the last ends value in setTiming; firstPhase and lastPhase use
 * a fixed weekframe order instead.
 */
@Serializable
class Week(
    var phases:LinkedHashMap<Weekframe,WeekframeCast>,
    val number:Int = 0,

    @Serializable(with = LocalDateIso8601Serializer::class)
    val weekOf:LocalDate,
){
    /**
     * Stays null when no group passes the thresholds in setCondition, and is not recomputed when
     * phases is reassigned.
     */
    var condition: WeekframedCondition? = null

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * the null initializer of condition, or that initializer would wipe the computed value.
     */
    init {
        setCondition()
    }

    /**
     * Checks START, MIDDLE, END and WEEKEND in that order, whatever the map order; only when none
     * is present does it take the map's first entry, which throws NoSuchElementException on an
     * empty map.
     */
    val firstPhase:WeekframeCast
        get() = when {
            phases[START] != null -> phases[START]!!
            phases[MIDDLE] != null -> phases[MIDDLE]!!
            phases[END] != null -> phases[END]!!
            phases[WEEKEND] != null -> phases[WEEKEND]!!
            else -> phases.entries.first().value
        }

    val numPhases:Int
        get() = phases.entries.size

    val forecast:List<DayCast>
        get() {
            // Days come phase by phase in map order and, within a phase, in that phase's forecast
            // order; entries whose day is null are dropped.
            val castDays = phases.entries.map{ it.value.forecast.entries }.flatten()

            return castDays.mapNotNull{ it.value.day}
        }

    /**
     * Looks for the one phase that breaks the week's condition: a phase with a condition whose
     * isNoteworthy is false and whose micro differs from the week's micro. If exactly one phase
     * fits, it is returned; with zero or several, the same test runs on macro, and null results if
     * that also fails. Recomputed on every read.
     */
    val exceptionalPhase:WeekframeCast?
        get() {
            condition?.value?.micro?.let { micro ->
                phases.filter {
                    it.value.condition?.micro != micro &&
                    (it.value.condition != null && it.value.condition?.isNoteworthy == false)
                }.let{ filtered ->
                    if (filtered.size == 1) {
                        // let is inline, so this return leaves the getter itself and skips the
                        // macro test.
                        return filtered.entries.first().value
                    }
                }
            }

            condition?.value?.macro?.let { macro ->
                phases.filter {
                    it.value.condition?.macro != macro &&
                    (it.value.condition != null && it.value.condition?.isNoteworthy == false)
                }.let{ filtered ->
                    if (filtered.size == 1) {
                        return filtered.entries.first().value
                    }
                }
            }

            return null
        }

    /**
     * Mirrors firstPhase in reverse, WEEKEND first, but has no map fallback: it throws a
     * NullPointerException when none of the four weekframes is present.
     */
    val lastPhase:WeekframeCast
        get() {
            phases[WEEKEND]?.let{ return it }
            phases[END]?.let{ return it }
            phases[MIDDLE]?.let{ return it }
            return phases[START]!!
        }

    /**
     * Goes through firstPhase, so it throws on an empty map.
     */
    val startsFrom:Weekframe
        get() = firstPhase.weekframe

    /**
     * True only when there is one phase per Weekframe constant; the context methods switch to
     * whole-week answers on this.
     */
    fun isFullyForecast():Boolean{
        return numPhases == Weekframe.values().size
    }

    /**
     * The parameter firstPhase shadows the property, so the guard reads this.firstPhase, and the
     * method only answers when isFirst holds for the week's opening weekframe. Two phases with an
     * equal non-null micro are paired as HALF; failing that, an equal non-null macro; otherwise
     * null. Example: START and MIDDLE sharing one micro give that micro over START and MIDDLE.
     */
    fun combine(firstPhase:Weekframe,otherPhase:Weekframe):WeekframedCondition? {
        if(this.firstPhase.weekframe.isFirst()){
            val contextA = phases[firstPhase]?.condition
            val contextB = phases[otherPhase]?.condition
            if(contextA != null &&
                contextA.micro != null &&
                contextB != null &&
                contextB.micro != null &&
                contextA.micro == contextB.micro){
                return WeekframedCondition(
                    value = contextA.micro!!,
                    occurrence = Occurrence.HALF,
                    weekframes = linkedSetOf(firstPhase,otherPhase)
                )
            }else if(contextA != null &&
                contextA.macro != null &&
                contextB != null &&
                contextB.macro != null &&
                contextA.macro == contextB.macro){
                return WeekframedCondition(
                    value = contextA.macro!!,
                    occurrence = Occurrence.HALF,
                    weekframes = linkedSetOf(firstPhase,otherPhase)
                )
            }
        }

        return null
    }

    /**
     * Occurrence compares the weekframe count with the number of phases present. For a partial
     * week, a single weekframe gives Phase, and anything else, including an empty set, gives
     * Phases. For a full week, the answer is All, else Most naming the exceptional phase, else
     * null.
     */
    fun contextOf(weekframes:LinkedHashSet<Weekframe>):Context?{
        val occurrence = Occurrence[weekframes.size,this.phases.size]

        if(!isFullyForecast()){
            if(occurrence == Occurrence.ONCE &&
                weekframes.size > 0){
                return Context.Phase(weekframes.first())
            }else{
                return Context.Phases(weekframes.toList())
            }
        }else if(occurrence == Occurrence.ALL){
            return Context.All
        }else if(exceptionalPhase != null){
            // exceptionalPhase is recomputed on each read, so the check and this use scan the
            // phases twice.
            return Context.Most(exceptionalPhase!!.weekframe)
        }

        return null
    }

    /**
     * Makes the same decision as contextOf but uses the stored condition's own occurrence and
     * weekframes; that occurrence may come from day counts rather than phase counts. Null when
     * there is no condition or no branch applies.
     */
    fun contextOfPrevalentCondition():Context?{
        condition?.let { prevalent ->
            if(!isFullyForecast()){
                if(prevalent.occurrence == Occurrence.ONCE &&
                        prevalent.weekframes.size > 0){
                    return Context.Phase(prevalent.weekframes.first())
                }else{
                    return Context.Phases(prevalent.weekframes.toList())
                }
            }else if(prevalent.occurrence == Occurrence.ALL){
                return Context.All
            }else if(exceptionalPhase != null){
                return Context.Most(exceptionalPhase!!.weekframe)
            }
        }

        return null
    }

    /**
     * Maps each phase whose condition is equalTo the argument to its begin date, in phase order;
     * phases without a condition are skipped, and the local map shadows the property.
     */
    fun phases(with:Conditional):LinkedHashMap<Weekframe,LocalDate> {
        val phases = linkedMapOf<Weekframe,LocalDate>()
        this.phases.forEach{ phase ->
            phase.value.condition?.let {
                if(it.equalTo(with)){
                    phases[phase.key] = phase.value.begins
                }
            }
        }
        return phases
    }

    /**
     * Collects matching days only from phases that do not match as a whole or have no condition,
     * so days already covered by phases(with) are not repeated; each date appears once, and days
     * with a null date are dropped.
     */
    fun singleDays(with:Conditional):LinkedHashSet<LocalDate> {
        val days = linkedSetOf<LocalDate>()
        this.phases.forEach{ phase ->
            if(phase.value.condition == null ||
                !phase.value.condition!!.equalTo(with)
            ){
                phase.value.forecast.forEach{ day ->
                    if(day.value.condition?.equalTo(with) == true &&
                        day.value.date != null
                    ){
                        days.add(day.value.date!!)
                    }
                }
            }
        }
        return days
    }

    /**
     * Fills in the start and end of the week's condition from the phases that share it, matching
     * on micro when the condition has one and on macro otherwise. self and this.condition are the
     * same object, so started is taken from the first matching phase with a known start and then
     * kept. ends is overwritten by each match, so the last matching phase in map order decides it.
     */
    private fun setTiming(){
        condition?.let{ self ->
            self.value.micro?.let { microCondition ->
                phases.forEach{ phase ->
                    if(phase.value.condition != null &&
                        phase.value.condition!!.micro != null &&
                        phase.value.condition!!.micro == microCondition) {

                        if (self.started == null && phase.value.conditionHifi?.started != null) {
                            this.condition!!.started = phase.value.conditionHifi?.started
                        }
                        if (phase.value.conditionHifi?.ends != null) {
                            this.condition!!.ends = phase.value.conditionHifi!!.ends
                        }
                    }
                }
            } ?: self.value.macro.let { macroCondition ->
                phases.forEach{ phase ->
                    if(phase.value.condition != null &&
                        phase.value.condition!!.macro != null &&
                        phase.value.condition!!.macro == macroCondition) {

                        // With a null macro no phase passes the non-null check, so timing stays
                        // unset.
                        if (self.started == null && phase.value.conditionHifi?.started != null) {
                            this.condition!!.started = phase.value.conditionHifi?.started
                        }
                        if (phase.value.conditionHifi?.ends != null) {
                            this.condition!!.ends = phase.value.conditionHifi!!.ends
                        }
                    }
                }
            }
        }
    }

    /**
     * Each phase with a micro counts under that micro and also under the micro's macro; a phase
     * without one counts only under its condition's macro. It does not clear condition first, so
     * on a repeat call an existing value blocks the single-winner and macro steps, while the
     * pairing step can still replace it.
     */
    fun setCondition(){
        val convictionsMicro = linkedMapOf<Condition,LinkedHashSet<Weekframe>>()
        val convictionsMacro = linkedMapOf<Macro?,LinkedHashSet<Weekframe>>()

        //Find prevalent conditions
        val conditions = phases.flatMap{ it.value.forecast.entries }
        // rains keeps precipitation kinds whose isRain is true, and snow keeps PKind.Snow kinds;
        // both count forecast days across all phases, not phases.
        val rains = conditions.mapNotNull{ it.value.condition }
                            .filterIsInstance<Precipitation>()
                            .map{ it.kind }
                            .filter{ it.isRain }
        val snow = conditions.mapNotNull{ it.value.condition }
                            .filterIsInstance<Precipitation>()
                            .map{ it.kind }
                            .filterIsInstance<PKind.Snow>()

        phases.forEach{ week ->
            week.value.condition?.micro?.let{ micro ->
                convictionsMicro.getOrPut(micro,{ LinkedHashSet() }).add(
                    week.key
                )
                convictionsMacro.getOrPut(micro.macro,{ LinkedHashSet() }).add(
                    week.key
                )
            } ?: week.value.condition?.let{ conditional ->
                convictionsMacro.getOrPut(conditional.macro,{ LinkedHashSet() }).add(
                    week.key
                )
            }
        }

        // Merges related groups before counting; for example, two phases of the same rain kind at
        // different intensities then compete as one rain group.
        convictionsMicro.consolidate()

        if(convictionsMicro.size > 0) {
            // Ties on phase count go to the higher condition by priority, so the
            // winner does not depend on phase order.
            val sortedConvictions = convictionsMicro
                .entries
                .sortedWith(compareByDescending<MutableMap.MutableEntry<Condition, LinkedHashSet<Weekframe>>> { it.value.size }.thenByDescending { it.key.priority })

            // The top two entries are indexed directly, so this branch must only run when there
            // are at least two groups.
            if(sortedConvictions.size.isMany()){
                // div of the two leading conditions yields a merged condition or null; only a
                // non-null result is used.
                val combineConvictions = sortedConvictions[0].key.div(sortedConvictions[1].key)
                if(combineConvictions != null){
                    // The set union keeps the leading group's weekframes first, in their order.
                    val combineFrax = sortedConvictions[0].value + sortedConvictions[1].value
                    // For merged precipitation, the occurrence is rain days, or snow days when the
                    // kind is not rain, over all days; any other merged condition counts the days
                    // whose condition equals it.
                    val occurrenceCond = (combineConvictions as? Precipitation)?.let{
                        if(it.kind.isRain){
                            Occurrence[rains.size,conditions.size]
                        }else{
                            Occurrence[snow.size,conditions.size]
                        }
                    } ?:
                        Occurrence[conditions.count{ cond -> cond.value.condition == combineConvictions },conditions.size]

                    condition = WeekframedCondition(
                        value = combineConvictions,
                        occurrence = occurrenceCond,
                        weekframes = LinkedHashSet(combineFrax)
                    )
                }
            }

            if(condition == null){
                // sortedConvictions is non-empty here, so this is the group with the most phases,
                // taking the higher priority on ties.
                sortedConvictions.firstOrNull()?.let { commonestCon ->
                    val occurrence = Occurrence[commonestCon.value.size,phases.size]
                    // Accepted directly when the group covers at least MORE_THAN_HALF of the
                    // phases, or when its occurrence is ONCE and isSingle holds for the phase
                    // count. Example: 3 of 4 phases gives Occurrence[3,4].
                    if(occurrence >= Occurrence.MORE_THAN_HALF ||
                        (occurrence == Occurrence.ONCE && phases.size.isSingle())
                    ){
                        commonestCon.key.let{
                            // A precipitation winner reports a day-based occurrence, which can be
                            // lower than its phase share; other conditions keep the phase-based
                            // value.
                            val occurrenceCond = (it as? Precipitation)?.let{
                                if(it.kind.isRain){
                                    Occurrence[rains.size,conditions.size]
                                }else{
                                    Occurrence[snow.size,conditions.size]
                                }
                            } ?:  occurrence
                            condition = WeekframedCondition(
                                value = it,
                                occurrence = occurrenceCond,
                                weekframes = commonestCon.value
                            )
                        }
                    }else if(commonestCon.key as? Precipitation != null){
                        // With too few phases, a precipitation winner still needs its exact kind
                        // on at least MORE_THAN_HALF of all days; intensity is ignored in that
                        // count.
                        val occurrenceCond = (commonestCon.key as Precipitation).let{
                            val rainMatch = conditions.filter{ cond ->
                                val condWC = cond.value.condition
                                condWC is Precipitation && condWC.kind == (commonestCon.key as Precipitation).kind
                            }
                            Occurrence[rainMatch.size,conditions.size]
                        }
                        if(occurrenceCond >= Occurrence.MORE_THAN_HALF){
                            condition = WeekframedCondition(
                                value = commonestCon.key,
                                occurrence = occurrenceCond,
                                weekframes = commonestCon.value
                            )
                        }
                    }else{
                        // A non-precipitation winner with too few phases is accepted only if days
                        // with an equal condition reach MORE_THAN_HALF of all days.
                        val occurrenceCond = conditions.filter{ cond -> cond.value.condition == commonestCon.key}
                        val occurrenceMultiplier = Occurrence[occurrenceCond.size,conditions.size]

                        if(occurrenceMultiplier >= Occurrence.MORE_THAN_HALF){
                            condition = WeekframedCondition(
                                value = commonestCon.key,
                                occurrence = occurrenceMultiplier,
                                weekframes = commonestCon.value
                            )
                        }
                    }
                }
            }
        }

        //If no prevalent basic condition, settle with the most frequent macro condition
        if(condition == null &&
            convictionsMacro.size > 0){

            // Ties on phase count go to the greater Macro in natural order. A null key sorts below
            // any non-null one, so it leads only with strictly more phases, and then no condition
            // is set.
            val sortedConvictions = convictionsMacro
                .entries
                .sortedWith(compareByDescending<MutableMap.MutableEntry<Macro?, LinkedHashSet<Weekframe>>> { it.value.size }.thenByDescending { it.key })

            sortedConvictions.firstOrNull()?.let { commonestCon ->
                if(Occurrence[commonestCon.value.size,phases.size] >= Occurrence.MAINLY) {
                    commonestCon.key?.let{
                        val occurrenceCond = if(it == Macro.PRECIPITATION)
                                rains.size + snow.size
                            else
                                conditions.count{ cond -> cond.value.condition?.macro == it }
                        val occurrenceMultiplier = Occurrence[occurrenceCond,conditions.size]
                        condition = WeekframedCondition(
                            value = it,
                            occurrence = occurrenceMultiplier,
                            weekframes = commonestCon.value
                        )
                    }
                }else{
                    // Below MAINLY, the macro still wins if its days reach MORE_THAN_HALF of all
                    // days.
                    commonestCon.key?.let{
                        val occurrenceCond = conditions.filter{ cond -> cond.value.condition?.macro == it }
                        val occurrenceMultiplier = Occurrence[occurrenceCond.size,conditions.size]

                        if(occurrenceMultiplier >= Occurrence.MORE_THAN_HALF){
                            condition = WeekframedCondition(
                                value = it,
                                occurrence = occurrenceMultiplier,
                                weekframes = commonestCon.value
                            )
                        }
                    }
                }
            }
        }

        // Runs last, so timing is copied only onto a condition that survived every step; with no
        // condition it does nothing.
        this.setTiming()
    }

    /**
     * Collapses groups of the same family into one entry, in place, so they are counted together;
     * merged keys are reinserted at the end of the map, which can change the order of remaining
     * ties.
     */
    private fun LinkedHashMap <Condition,LinkedHashSet<Weekframe>>.consolidate(){
        var rains = keys.count { it is Precipitation && it.kind::class == PKind.Rain::class }
        if (rains.isMany()) {
            // Rain keys are matched on the kind's class, so every RKind counts; the collected
            // entries hold the same set objects as this map.
            val consolidateRains = linkedMapOf<Condition,LinkedHashSet<Weekframe>>()
            this.forEach{
                if(it.key as? Precipitation != null &&
                    (it.key as Precipitation).kind::class == PKind.Rain::class){

                    consolidateRains[it.key] = it.value
                }
            }

            val rainKeys = consolidateRains.keys.filterIsInstance<Precipitation>()

            // homogeneousRains asks whether every rain key has the same RKind, and
            // homogeneousIntensity whether all share one intensity.
            val homogeneousRains = rainKeys.mapNotNull{ it.kind as? PKind.Rain }
                .map { it.kind }
                .distinct().size == 1
            val homogeneousIntensity = rainKeys.map{ it.intensity }.distinct().size == 1

            // Any difference replaces all rain entries with one Precipitation that keeps only what
            // is shared, using MIXED or UNDEFINED for the rest. Example: two keys of the same
            // RKind at different intensities become that kind at UNDEFINED, holding both weekframe
            // sets.
            if(!homogeneousRains || !homogeneousIntensity){
                val convictionFrax = consolidateRains.values.flatten()

                consolidateRains.forEach{
                    remove(it.key)
                }

                val plainRain = Precipitation(
                    kind = if(homogeneousRains)
                                rainKeys.first().kind
                            else
                                PKind.Rain(RKind.MIXED),

                    intensity = if(homogeneousIntensity)
                                rainKeys.first().intensity
                            else
                                PIntensity.UNDEFINED
                )

                getOrPut(plainRain,{ LinkedHashSet() }).addAll(convictionFrax)
            }else{
                //Fold all rain entries into the first one
                consolidateRains.entries.firstOrNull()?.let{ first ->
                    consolidateRains.entries.drop(1).forEach{ other ->
                        first.value.addAll(other.value)
                        // Adding to first.value changed the set stored in this map directly, so
                        // only the other entries need removing.
                        remove(other.key)
                    }
                }
            }
        }

        //SNOW
        rains = keys.count { it is Precipitation && it.kind::class == PKind.Snow::class }
        // Snow groups merge only when their intensities differ, into PKind.Snow at UNDEFINED; snow
        // groups with equal intensity stay separate.
        if (rains.isMany()) {
            val consolidateRains = linkedMapOf<Condition,LinkedHashSet<Weekframe>>()
            this.forEach{
                if(it.key as? Precipitation != null &&
                    (it.key as Precipitation).kind::class == PKind.Snow::class){

                    consolidateRains[it.key] = it.value
                }
            }

            val snowKeys = consolidateRains.keys.filterIsInstance<Precipitation>()

            val homogeneousIntensity = snowKeys.map{ it.intensity }.distinct().size == 1

            if(!homogeneousIntensity){
                val convictionFrax = consolidateRains.values.flatten()

                consolidateRains.forEach{
                    remove(it.key)
                }

                val plainRain = Precipitation(
                    kind = PKind.Snow,

                    intensity = if(homogeneousIntensity)
                        snowKeys.first().intensity
                    else
                        PIntensity.UNDEFINED
                )

                getOrPut(plainRain,{ LinkedHashSet() }).addAll(convictionFrax)
            }
        }

        //Consolidate cloudiness
        var consolidateCloudy = keys.count { it as? Cloudy != null }
        // Cloudy conditions are merged pairwise with plus, starting from the first key. Each
        // non-null result absorbs the next key's weekframes and removes that key; a null result
        // leaves that key in the map and keeps the current base.
        if (consolidateCloudy.isMany()) {
            val eliminate = linkedMapOf<Condition,LinkedHashSet<Weekframe>>()
            this.forEach{
                if(it.key as? Cloudy != null){
                    eliminate[it.key] = it.value
                }
            }

            val keys = eliminate.keys.toList()

            var base = keys.first()
            val frax = linkedSetOf<Weekframe>()

            // The base entry is removed and its set copied into frax, so even when no plus
            // succeeds, the base is reinserted at the end of the map with the same weekframes.
            entries.firstOrNull{ it.key == base }?.value?.let{ frax.addAll(it) }
            remove(base)
            keys.drop(1).forEach{ following ->
                base.plus(following)?.let{ combine ->
                    entries.firstOrNull{ it.key == following }?.value?.let{
                        frax.addAll(it)
                    }
                    remove(following)
                    base = combine
                }
            }
            this[base] = frax
        }

        //Consolidate clear conditions
        consolidateCloudy = keys.count { it as? Clear != null }
        // Clear conditions go through the same pairwise plus merging as the cloudy block.
        if (consolidateCloudy.isMany()) {
            val eliminate = linkedMapOf<Condition,LinkedHashSet<Weekframe>>()
            this.forEach{
                if(it.key as? Clear != null){
                    eliminate[it.key] = it.value
                }
            }

            val keys = eliminate.keys.toList()

            var base = keys.first()
            val frax = linkedSetOf<Weekframe>()

            entries.firstOrNull{ it.key == base }?.value?.let{ frax.addAll(it) }
            remove(base)
            keys.drop(1).forEach{ following ->
                base.plus(following)?.let{ combine ->
                    entries.firstOrNull{ it.key == following }?.value?.let{
                        frax.addAll(it)
                    }
                    remove(following)
                    base = combine
                }
            }
            this[base] = frax
        }
    }

    /**
     * The empty companion gives extension functions a Week.Companion receiver to target.
     */
    companion object;
}
