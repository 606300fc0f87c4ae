package structures

/**
 * An Aho-Corasick automaton: per node the transition characters and their target nodes, the
 * failure (suffix) link and whether the node ends a pattern.
 */
class AhoCorasickTrie(
    val chars: Array<CharArray>,
    val transitions: Array<IntArray>,
    val failure: IntArray,
    val output: BooleanArray,
)
