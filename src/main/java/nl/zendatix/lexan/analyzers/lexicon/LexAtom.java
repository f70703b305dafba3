package nl.zendatix.lexan.analyzers.lexicon;

/**
 * A part of a lexical entry that holds a single value under its key.
 *
 */
public class LexAtom implements LexItem {

    private final String key;
    private final String lexValue;

    /**
     * @param key name of this part, for example "lexical-unit".
     * @param lexValue value of this part; null in a query means any value.
     */
    public LexAtom(String key, String lexValue) {
        this.key = key;
        // lexValue may be null; LexanLexicon.getEntries reads a null query value as any value.
        this.lexValue = lexValue;
    }

    /**
     * Returns the name of this part.
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the value of this part.
     */
    public String getLexValue() {
        return lexValue;
    }
}
