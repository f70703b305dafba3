import java.util.ArrayList;
import java.util.List;

import nl.zendatix.lexan.analyzers.helpers.SourceTargetConfiguration;
import nl.zendatix.lexan.analyzers.lexicon.LexAtom;
import nl.zendatix.lexan.analyzers.lexicon.LexEntry;
import nl.zendatix.lexan.analyzers.lexicon.LexanLexicon;
import nl.zendatix.lexan.analyzers.parsebase.AbstractParser;
import nl.zendatix.lexan.analyzers.parsebase.AbstractParser.ParseState;
import nl.zendatix.lexan.analyzers.parsebase.InputState;
import nl.zendatix.lexan.analyzers.parsebase.ParseFrag;

/**
 * The caller's part, as an example: an input state and a parser written on the parse base. Run it
 * after the build with {@code java -cp target/classes examples/ParseExample.java unhappiness sumulat}.
 */
public class ParseExample {

    /**
     * Each apply method adds a copy of this analysis to out, with the trigger cut off the surface.
     */
    static class State extends InputState {

        /**
         * A new state is START with the whole word as its surface, as the toString checked in
         * ParseBaseTest shows.
         */
        State(String word) {
            super(word);
        }

        State(State other) {
            super(other);
        }

        // Adds a copy of this analysis to out, with the surface left and the state that it reaches.
        State copyTo(List<InputState> out, String surfaceLeft, ParseState parseState) {
            // Each branch works on its own copy, so adding a frag to next leaves this analysis and
            // its sibling branches unchanged.
            State next = new State(this);
            next.surface = surfaceLeft;
            next.state = parseState;
            out.add(next);
            return next;
        }

        @Override
        public void applyPrefix(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc) {
            copyTo(out, surface.substring(trigger.length()), ParseState.NOSTEM).addFrag(new ParseFrag(trigger, entry), true);
        }

        @Override
        public void applySuffix(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc) {
            // Inserted without moving the insertion point, so a suffix peeled later lands before
            // those peeled earlier: peeling "-s" and then "-ness" gives ness, s.
            copyTo(out, surface.substring(0, surface.length() - trigger.length()), ParseState.NOSTEM).addFrag(new ParseFrag(trigger, entry), false);
        }

        @Override
        public void applyStem(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc) {
            // A stem must use up the surface. Text left over gives STEM, which parse drops as a
            // dead end.
            String left = surface.substring(trigger.length());
            copyTo(out, left, left.isEmpty() ? ParseState.OK : ParseState.STEM).addFrag(new ParseFrag(trigger, entry), true);
        }

        @Override
        public void applyStemInfix(List<InputState> out, String trigger, LexEntry stemEntry, LexEntry infEntry, int infixPos, int infixLen, SourceTargetConfiguration stc) {
            // The stem and then the infix go in at the insertion point. For trigger "sumulat",
            // infixPos 1 and infixLen 2, the frags are "sulat" and "um".
            State next = copyTo(out, "", ParseState.OK);
            next.addFrag(new ParseFrag(trigger.substring(0, infixPos) + trigger.substring(infixPos + infixLen), stemEntry), true);
            next.addFrag(new ParseFrag(trigger.substring(infixPos, infixPos + infixLen), infEntry), true);
        }
    }

    /**
     * Peels suffixes off the end, then takes prefixes and one stem, or one infixed stem, from the start.
     */
    static class Parser extends AbstractParser {

        @Override
        public List<List<ParseFrag>> parse(String word) {
            List<InputState> states = new ArrayList<InputState>();
            states.add(new State(word));
            // states.size() is read on each pass, so states that matchSuffixes adds are peeled
            // again; the unpeeled word stays in the list too.
            for (int i = 0; i < states.size(); i++) {
                states.addAll(matchSuffixes(states.get(i)));
            }
            List<List<ParseFrag>> parses = new ArrayList<List<ParseFrag>>();
            // The list grows again. OK states are analyses, STEM states end here, and any other
            // state tries prefixes, stems and infixed stems.
            for (int i = 0; i < states.size(); i++) {
                InputState state = states.get(i);
                if (state.state == ParseState.OK) {
                    parses.add(state.getFrags());
                } else if (state.state != ParseState.STEM) {
                    states.addAll(matchPrefixesStems(state));
                    states.addAll(matchInfixedStem(state));
                }
            }
            return parses;
        }
    }

    /**
     * Parses each argument with a small lexicon and prints each analysis as its frags.
     */
    public static void main(String[] args) {
        LexanLexicon lexicon = new LexanLexicon();
        for (String unit : new String[] {"un-", "happi", "-ness", "-s", "sulat", "-um-"}) {
            LexEntry entry = new LexEntry(unit);
            entry.addLexItem(new LexAtom(AbstractParser.LEXICAL_UNIT, unit));
            lexicon.addEntry(entry);
        }
        Parser parser = new Parser();
        parser.setRules(lexicon, null, false);
        for (String word : args) {
            List<List<ParseFrag>> parses = parser.parse(word);
            if (parses.isEmpty()) {
                System.out.println(word + ": no analysis");
            }
            for (List<ParseFrag> frags : parses) {
                System.out.println(word + ": " + frags);
            }
        }
    }
}
