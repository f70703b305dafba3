package nl.zendatix.lexan.analyzers.lexicon;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory lexicon of lexical entries.
 *
 */
public class LexanLexicon {

    private final List<LexEntry> entries = new ArrayList<LexEntry>();

    /**
     * Adds an entry to this lexicon.
     *
     * @param entry the entry to add.
     */
    public void addEntry(LexEntry entry) {
        entries.add(entry);
    }

    /**
     * Returns the entries holding an atom under the query's key whose value equals the query's
     * value, or any value when that is null. Each is given as a new entry with the same id and
     * only the parts whose keys are in interestingFields, or all of its parts when that is null.
     *
     * @param query key and value to look for.
     * @param interestingFields keys of the parts to return.
     */
    public List<LexEntry> getEntries(LexAtom query, List<String> interestingFields) {
        List<LexEntry> result = new ArrayList<LexEntry>();
        for (LexEntry entry : entries) {
            boolean found = false;
            for (LexItem item : entry.getLexItems(query.getKey())) {
                // A part under the key that is not a LexAtom never matches, even for a null value.
                // An entry without the key is never returned.
                if (item instanceof LexAtom && (query.getLexValue() == null || query.getLexValue().equals(((LexAtom) item).getLexValue()))) {
                    found = true;
                }
            }
            if (found) {
                // The copy is a new entry, but its parts are the same objects as in the stored
                // entry. Their order is kept.
                LexEntry copy = new LexEntry(entry.getId());
                for (LexItem item : entry.lexItems) {
                    if (interestingFields == null || interestingFields.contains(item.getKey())) {
                        copy.addLexItem(item);
                    }
                }
                result.add(copy);
            }
        }
        return result;
    }
}
