package nl.zendatix.lexan.analyzers.lexicon;

/**
 * A named part of a lexical entry.
 *
 */
public interface LexItem {

    /**
     * Returns the name of this part, for example "lexical-unit", "morph-type" or "variant".
     */
    String getKey();
}
