package nl.zendatix.lexan.analyzers.lexicon;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the lexicon: an id and its named parts, in the order added.
 *
 */
public class LexEntry {

    private final String id;
    /**
     * Package-private so that LexanLexicon.getEntries can copy every part. Order is kept, and
     * several parts may share one key.
     */
    final List<LexItem> lexItems = new ArrayList<LexItem>();

    /**
     * A new entry holds no parts.
     *
     * @param id identifier of the entry.
     */
    public LexEntry(String id) {
        this.id = id;
    }

    /**
     * Returns the identifier of this entry.
     */
    public String getId() {
        return id;
    }

    /**
     * Appends a part to this entry.
     *
     * @param item the part to add.
     */
    public void addLexItem(LexItem item) {
        lexItems.add(item);
    }

    /**
     * Returns the first part under the key, or null when there is none.
     *
     * @param key name of the part.
     */
    public LexItem getLexItem(String key) {
        // Only the first part under the key is returned. A null key throws NullPointerException.
        for (LexItem item : lexItems) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns all parts under the key, in the order added.
     *
     * @param key name of the parts.
     */
    public List<LexItem> getLexItems(String key) {
        // Always a new list, empty when no part has the key, never null.
        List<LexItem> items = new ArrayList<LexItem>();
        for (LexItem item : lexItems) {
            if (key.equals(item.getKey())) {
                items.add(item);
            }
        }
        return items;
    }
}
