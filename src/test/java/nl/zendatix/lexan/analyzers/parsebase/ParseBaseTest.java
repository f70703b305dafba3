/*
 * Unit tests for the parse base, run against a small lexicon, check how setRules files entries
 * into the parser's maps, how entries are added and deleted, and how an input state keeps its
 * frags. TestParser and TestState are the least a caller has to write. TestState's apply methods
 * only record a line per call, so the matching tests check which fragments were tried and in what
 * order, not the states those calls would add. The helpers entry and parser build each fixture
 * from plain strings.
 */
package nl.zendatix.lexan.analyzers.parsebase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import nl.zendatix.lexan.analyzers.helpers.SourceTargetConfiguration;
import nl.zendatix.lexan.analyzers.lexicon.LexAtom;
import nl.zendatix.lexan.analyzers.lexicon.LexEntry;
import nl.zendatix.lexan.analyzers.lexicon.LexanLexicon;

public class ParseBaseTest {

    /**
     * The smallest parser a caller could write; parse is not under test here.
     */
    static class TestParser extends AbstractParser {

        @Override
        public List<List<ParseFrag>> parse(String word) {
            return null;
        }
    }

    /**
     * The smallest input state a caller could write; its apply methods only record each call.
     */
    static class TestState extends InputState {

        /**
         * One line per apply call, in call order; tests that reuse a state clear it between
         * passes.
         */
        final List<String> calls = new ArrayList<String>();

        TestState(String word) {
            super(word);
        }

        TestState(TestState other) {
            super(other);
        }

        @Override
        public void applyPrefix(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc) {
            calls.add("prefix " + trigger);
        }

        @Override
        public void applySuffix(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc) {
            calls.add("suffix " + trigger);
        }

        @Override
        public void applyStem(List<InputState> out, String trigger, LexEntry entry, SourceTargetConfiguration stc) {
            calls.add("stem " + trigger);
        }

        @Override
        public void applyStemInfix(List<InputState> out, String trigger, LexEntry stemEntry, LexEntry infEntry, int infixPos, int infixLen, SourceTargetConfiguration stc) {
            // Records stem id, infix id, infix position and length, for example "sulat -um- 1 2".
            calls.add(stemEntry.getId() + " " + infEntry.getId() + " " + infixPos + " " + infixLen);
        }
    }

    /**
     * keysAndValues is read in pairs, key then value, so it needs an even count; each pair becomes
     * one atom, in order.
     */
    static LexEntry entry(String id, String... keysAndValues) {
        LexEntry entry = new LexEntry(id);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            entry.addLexItem(new LexAtom(keysAndValues[i], keysAndValues[i + 1]));
        }
        return entry;
    }

    /**
     * Each unit serves as both the entry id and its lexical-unit value, so the recorded triggers
     * and ids can be read straight off the arguments.
     */
    static TestParser parser(String... lexicalUnits) {
        LexanLexicon lexicon = new LexanLexicon();
        for (String unit : lexicalUnits) {
            lexicon.addEntry(entry(unit, "lexical-unit", unit));
        }
        TestParser parser = new TestParser();
        parser.setRules(lexicon, null, false);
        return parser;
    }

    @Test
    public void setRulesFilesEachUnitInItsMap() {
        LexanLexicon lexicon = new LexanLexicon();
        lexicon.addEntry(entry("root", "lexical-unit", "-Ab", "morph-type", "root"));
        lexicon.addEntry(entry("un", "lexical-unit", "UN-"));
        lexicon.addEntry(entry("ness", "lexical-unit", "-ness"));
        lexicon.addEntry(entry("um", "lexical-unit", "-um-"));
        lexicon.addEntry(entry("la", "lexical-unit", "la="));
        lexicon.addEntry(entry("happy", "lexical-unit", "happy", "variant", "Happi"));
        lexicon.addEntry(entry("nounit", "citation", "x"));
        TestParser parser = new TestParser();
        // With "=" as clitic marker and case folding off, "la=" is filed as prefix "la" and "UN-"
        // as "un".
        parser.setCliticMarker("=");
        parser.setCaseSensitiveParsing(false);

        assertTrue(parser.setRules(lexicon, Arrays.asList("lexical-unit", "morph-type", "variant"), true));
        // Keys are lower-cased; "-Ab" marked as a root keeps its hyphen as a stem, the variant
        // "Happi" adds key "happi" for entry happy, and "nounit", with no lexical unit, is in no
        // map.
        assertEquals(Arrays.asList("-ab", "happi", "happy"), parser.stemMap.keySet().stream().sorted().toList());
        assertEquals(Arrays.asList("la", "un"), parser.prefixMap.keySet().stream().sorted().toList());
        assertEquals(Arrays.asList("ness"), List.copyOf(parser.suffixMap.keySet()));
        assertEquals(Arrays.asList("um"), List.copyOf(parser.infixMap.keySet()));
        assertEquals("happy", parser.stemMap.get("happi").get(0).getId());
        // Five is the length of "happi" and "happy", longer than any prefix key.
        assertEquals(5, parser.longestPrefixAndStem);

        // A null lexicon makes setRules return false and leaves every map empty.
        assertFalse(parser.setRules(null, null, false));
        assertTrue(parser.stemMap.isEmpty() && parser.prefixMap.isEmpty() && parser.suffixMap.isEmpty() && parser.infixMap.isEmpty());
    }

    @Test
    public void entryDeletedRemovesOnlyTheEntryWithTheSameId() {
        TestParser parser = new TestParser();
        parser.setRules(new LexanLexicon(), null, false);
        parser.entryAdded(entry("s1", "lexical-unit", "-s"));
        parser.entryAdded(entry("s2", "lexical-unit", "-s"));
        // The hyphen is not counted: suffix "-s" is filed under "s", length 1.
        assertEquals(1, parser.longestSuffix);

        // A new object with the same id removes only s1; once a key's list is empty the key itself
        // goes.
        parser.entryDeleted(entry("s1", "lexical-unit", "-s"));
        assertEquals(1, parser.suffixMap.get("s").size());
        assertEquals("s2", parser.suffixMap.get("s").get(0).getId());
        parser.entryDeleted(entry("s2", "lexical-unit", "-s"));
        assertFalse(parser.suffixMap.containsKey("s"));

        parser.entryAdded(entry("cat", "lexical-unit", "cat"));
        // clearRules empties the maps and resets the longest lengths to zero.
        parser.clearRules();
        assertTrue(parser.stemMap.isEmpty());
        assertEquals(0, parser.longestStem);
    }

    @Test
    public void addFragInsertsAtThePointAndACopyBranchesOff() {
        ParseFrag a = new ParseFrag("a", entry("A"));
        ParseFrag b = new ParseFrag("b", entry("B"));
        ParseFrag c = new ParseFrag("c", null);
        TestState state = new TestState("abc");
        // Trace: a goes in at 0 and, with true, moves the point to 1; b and c are each inserted at
        // 1 with false, so c lands before b, giving [a, c, b].
        state.addFrag(a, true);
        state.addFrag(b, false);
        state.addFrag(c, false);
        assertEquals(Arrays.asList(a, c, b), state.getFrags());
        assertEquals(1, state.insertionPoint);

        // The copy gets its own list, so adding to it leaves the original at three frags, yet
        // holds the same frag objects and the same insertion point, which then moves to 2.
        TestState copy = new TestState(state);
        copy.addFrag(new ParseFrag("d", null), true);
        assertEquals(Arrays.asList(a, c, b), state.getFrags());
        assertEquals(4, copy.getFrags().size());
        assertSame(a, copy.getFrags().get(0));
        assertEquals(2, copy.insertionPoint);

        TestState small = new TestState("x");
        small.addFrag(a, true);
        assertEquals("InputState[state=START surface=\"x\" insertionPoint=1 frags=[ParseFrag[trigger=\"a\" entry=A]]]", small.toString());
    }

    @Test
    public void getEntriesFiltersByValueAndKeepsOnlyInterestingFields() {
        LexanLexicon lexicon = new LexanLexicon();
        lexicon.addEntry(entry("cat", "lexical-unit", "cat", "gloss", "feline"));
        lexicon.addEntry(entry("dog", "lexical-unit", "dog", "gloss", "canine"));
        lexicon.addEntry(entry("none", "citation", "dog"));

        // "none" holds "dog" only under citation, so it does not match the lexical-unit query.
        List<LexEntry> dogs = lexicon.getEntries(new LexAtom("lexical-unit", "dog"), null);
        assertEquals(1, dogs.size());
        assertEquals("dog", dogs.get(0).getId());
        assertEquals("canine", ((LexAtom) dogs.get(0).getLexItem("gloss")).getLexValue());

        // A null value matches every lexical-unit, and keeping only gloss drops the lexical-unit
        // part from each copy.
        List<LexEntry> all = lexicon.getEntries(new LexAtom("lexical-unit", null), Arrays.asList("gloss"));
        assertEquals(Arrays.asList("cat", "dog"), all.stream().map(LexEntry::getId).toList());
        assertNull(all.get(0).getLexItem("lexical-unit"));
        assertEquals(1, all.get(0).getLexItems("gloss").size());
    }

    @Test
    public void matchSuffixesTriesShortestFirstOrLongestFirst() {
        // "rings" ends in "s" and "ngs"; "x" does not match and "strings" is longer than the word,
        // so neither is tried.
        TestParser parser = parser("-s", "-ngs", "-x", "-strings");
        TestState state = new TestState("rings");
        parser.matchSuffixes(state);
        assertEquals(Arrays.asList("suffix s", "suffix ngs"), state.calls);

        // With longer fragments first, the same two suffixes come in reverse order.
        parser.setLongerFragmentsFirst(true);
        state.calls.clear();
        parser.matchSuffixes(state);
        assertEquals(Arrays.asList("suffix ngs", "suffix s"), state.calls);
    }

    @Test
    public void matchPrefixesStemsAppliesTheStemBeforeThePrefixOfTheSameText() {
        // At the start of "abc" only "a" and "ab" match; "b" is not at the start and "abcdef" is
        // too long. For the text "a", the stem is applied before the prefix.
        TestParser parser = parser("a-", "a", "ab", "b", "abcdef");
        TestState state = new TestState("abc");
        parser.matchPrefixesStems(state);
        assertEquals(Arrays.asList("stem a", "prefix a", "stem ab"), state.calls);

        parser.setLongerFragmentsFirst(true);
        state.calls.clear();
        parser.matchPrefixesStems(state);
        // Longer first puts "ab" ahead, yet for "a" the stem still comes before the prefix.
        assertEquals(Arrays.asList("stem ab", "stem a", "prefix a"), state.calls);
    }

    @Test
    public void matchInfixedStemAppliesEachStemAndInfixOnce() {
        // "sumulat" is "s" + "um" + "ulat", so stem sulat holds infix -um- at position 1, length
        // 2; the other stems and infixes do not fit.
        TestParser parser = parser("sulat", "-um-", "abcd", "-xy-", "-xyz-");
        TestState state = new TestState("sumulat");
        parser.matchInfixedStem(state);
        assertEquals(Arrays.asList("sulat -um- 1 2"), state.calls);

        // Second pass: the infix takes the place of the stem letter "b".
        state = new TestState("axycd");
        parser.matchInfixedStem(state);
        assertEquals(Arrays.asList("abcd -xy- 1 2"), state.calls);

        // An infix that drops every stem letter after it is applied once, not once for each j.
        state = new TestState("abcxyz");
        // "abc" + "xyz": the infix starts at 3, length 3, and the stem's last letter "d" is not in
        // the word.
        parser.matchInfixedStem(state);
        assertEquals(Arrays.asList("abcd -xyz- 3 3"), state.calls);

        // A word that fits no stem with an infix gives an empty list and no calls.
        state = new TestState("ab");
        assertTrue(parser.matchInfixedStem(state).isEmpty() && state.calls.isEmpty());
    }
}
