package nl.zendatix.lexan.analyzers.parsebase;

import nl.zendatix.lexan.analyzers.lexicon.LexEntry;

/**
 * One component of the analysis of a user form.
 *
 */
public class ParseFrag {

    /**
     * Part of the surface form that this component matched.
     */
    public String trigger;
    /**
     * Lexical entry of this component.
     */
    public LexEntry entry;

    /**
     * @param trigger the matched part of the surface form.
     * @param entry the lexical entry of that part.
     */
    public ParseFrag(String trigger, LexEntry entry) {
        // Both fields are public and may be null; the entry is held as given, not copied.
        this.trigger = trigger;
        this.entry = entry;
    }

    @Override
    public String toString() {
        // Debug text; null fields print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("ParseFrag[");

        sb.append("trigger=\"");
        sb.append(trigger);
        sb.append("\"");

        sb.append(" entry=");
        // Only the entry's id is printed, so entries with the same id print alike. ParseBaseTest
        // compares this exact layout.
        sb.append(entry == null ? "null" : entry.getId());

        sb.append("]");

        return sb.toString();
    }
}
