package Attributes.Conditions

/**
 * Marks a condition whose instances of one macro can be added together into one (Clear and
 * Cloudy: two clarities or coverages give one in between).
 */
interface Mergeable
