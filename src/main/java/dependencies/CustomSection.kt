package dependencies

/**
 * A pager section made at run time, named by its [title].
 */
data class CustomSection(val title: String)
