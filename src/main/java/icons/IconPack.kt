package icons

/**
 * The app's set of vector icons; each icon is an extension property on this object, in a file of
 * its own.
 */
object IconPack
