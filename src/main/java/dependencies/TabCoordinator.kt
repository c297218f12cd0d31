package dependencies

/**
 * What the tabs share: the HOME screen controller and the YOU tab's sections, which that tab sets
 * from what is followed (null until it does).
 */
class TabCoordinator(val screen: ScreenController) {
    var customSections: List<CustomSection>? = null
        internal set
}
