package structures

/** The property path handed to a combiner together with the results of its commands. */
class PropertyNames(names: List<String>) : List<String> by names
