package notifications

/**
 * A notification's action button: its label and the class name of the activity it opens.
 */
data class Action(val label: String?, val intent: String?)
