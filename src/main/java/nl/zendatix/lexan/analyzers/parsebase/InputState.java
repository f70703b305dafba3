package nl.zendatix.lexan.analyzers.parsebase;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import nl.zendatix.lexan.analyzers.helpers.SourceTargetConfiguration;
import nl.zendatix.lexan.analyzers.lexicon.LexEntry;

/**
 * Encapsulates the analysis of a user form as used or produced by the parser.
 *
 */
public abstract class InputState {

    public static final Logger LOG = Logger.getLogger(InputState.class.getName());
    /**
     * Orthographic form being analyzed.
     */
    public String surface;
    /**
     * Analysis being constructed of an orthographic form.
     */
    public ArrayList<ParseFrag> frags;
    /**
     * Index in frags at which the next analysis component is inserted.
     */
    public int insertionPoint;
    /**
     * State of this analysis.
     */
    public AbstractParser.ParseState state;

    /**
     * A new analysis starts in START with no frags and insertion point 0.
     */
    public InputState(String word) {
        surface = word;
        frags = new ArrayList<ParseFrag>();
        state = AbstractParser.ParseState.START;
    }

    /**
     * Protected copy constructor.
     *
     * @param other prototype for the new input state.
     */
    protected InputState(InputState other) {
        surface = other.surface;
        state = other.state;
        insertionPoint = other.insertionPoint;
        // The copy gets a new list, so adding frags to it leaves the prototype's analysis
        // unchanged. The ParseFrag objects themselves are shared between both.
        frags = new ArrayList<ParseFrag>(other.frags); // shallow copy of frag list
    }

    /**
     * Returns the live list, so changes made through it alter this state.
     */
    public List<ParseFrag> getFrags() {
        return frags;
    }

    /**
     * Inserts the specified ParseFrag at the current insertion point. If leftToRight is set, advance the insertion point afterwards.
     *
     * @param frag the fragment to add to the current analysis of the form.
     * @param leftToRight whether the next analysis insertion point is to the right of the target position.
     */
    public void addFrag(ParseFrag frag, boolean leftToRight) {
        // insertionPoint must lie between 0 and frags.size(), or ArrayList.add throws
        // IndexOutOfBoundsException. Without leftToRight the point stays put, so frags added in a
        // row end up in reverse order. For example, with [A] and point 1, adding B then C gives
        // [A, C, B].
        frags.add(insertionPoint, frag);
        if (leftToRight) {
            insertionPoint++;
        }
    }

    /*
     * Hiving off subalgorithms
     */
    /**
     * Examines this parse for a prefix and enters recursively on the remaining portion of the surface string.
     *
     * @param out an array where the new parse states are to be append.
     * @param trigger the matching prefix.
     * @param entry the lexical entry corresponding to the prefix.
     * @param stc source target configuration.
     */
    abstract public void applyPrefix(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc);

    /**
     * Examines this parse for a suffix and enters recursively on the remaining portion of the surface string.
     *
     * @param out an array where the new parse states are to be append.
     * @param trigger the matching suffix.
     * @param entry the lexical entry corresponding to the suffix.
     * @param stc source target configuration.
     */
    abstract public void applySuffix(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc);

    /**
     * Examines this parse for a stem and enters recursively on the remaining portion of the surface string.
     *
     * @param out an array where the new parse states are to be append.
     * @param trigger the matching stem.
     * @param entry the lexical entry corresponding to the stem.
     * @param stc source target configuration.
     */
    abstract public void applyStem(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc);

    /**
     * Examines this parse for an infixed stem and enters recursively on the remaining portion of the surface string.
     *
     * @param out an array where the new parse states are to be append.
     * @param trigger the matching stem.
     * @param stemEntry the lexical entry corresponding to the stem.
     * @param infEntry the lexical entry corresponding to the infix.
     * @param infixPos Position at which the infix has to be inserted to recreate the reference form.
     * @param infixLen Length of the matching infix.
     * @param stc source target configuration.
     */
    abstract public void applyStemInfix(List<InputState> out, String trigger, LexEntry stemEntry, LexEntry infEntry, int infixPos, int infixLen, SourceTargetConfiguration stc);

    @Override
    public String toString() {
        // Debug text; null fields print as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("InputState[");

        sb.append("state=");
        sb.append(state);

        sb.append(" surface=\"");
        sb.append(surface);
        sb.append("\"");

        sb.append(" insertionPoint=");
        sb.append(insertionPoint);

        sb.append(" frags=");
        sb.append(frags);

        sb.append("]");

        return sb.toString();
    }
}
