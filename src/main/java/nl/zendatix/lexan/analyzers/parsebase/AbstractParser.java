package nl.zendatix.lexan.analyzers.parsebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import nl.zendatix.lexan.analyzers.helpers.SourceTargetConfiguration;
import nl.zendatix.lexan.analyzers.lexicon.LexAtom;
import nl.zendatix.lexan.analyzers.lexicon.LexEntry;
import nl.zendatix.lexan.analyzers.lexicon.LexItem;
import nl.zendatix.lexan.analyzers.lexicon.LexanLexicon;

/**
 * Analyzer for word level information based on morphological transitions between the entities in a segmented word.
 *
 */
public abstract class AbstractParser {

    public static final Logger LOG = Logger.getLogger("Parser");       // NOI18N
    public static final String VARIANT = "variant";                    // NOI18N
    public static final String MORPH_TYPE = "morph-type";              // NOI18N
    public static final String LEXICAL_UNIT = "lexical-unit";          // NOI18N
    public static final String PARSE_KEY = "parse";                    // NOI18N
    public static final String GLOSS_KEY = "gloss";                    // NOI18N
    public static final String REPLACE_KEY = "replace";                // NOI18N
    public static final String LANG_KEY = "lang";                      // NOI18N
    public static final String SENSE = "sense";                        // NOI18N
    public static final String GRAM_CAT = "grammatical-category";      // NOI18N
    public static final String SENSE_GRAM_CAT = "sense/grammatical-category"; // NOI18N
    public static final String CITATION = "citation";                  // NOI18N
    public static final String HYPHEN = "-";                           // NOI18N
    public static final String STEM = "stem";                          // NOI18N
    public static final String STEM2 = "root";                         // NOI18N
    public static final String SUFFIX = "suffix";                      // NOI18N
    public static final String PREFIX = "prefix";                      // NOI18N
    public static final String ENCLITIC = "enclitic";                  // NOI18N
    public static final String PROCLITIC = "proclitic";                // NOI18N
    public static final String INFIX = "infix";                        // NOI18N
    public static final String MISSING = "*";                          // NOI18N
    /**
     * Codes returned by getMorphType. addLexicalUnit indexes UKNOWN entries as stems.
     */
    public static final int MORPH_TYPE_UKNOWN = 0;
    public static final int MORPH_TYPE_PREFIX = 1;
    public static final int MORPH_TYPE_STEM = 2;
    public static final int MORPH_TYPE_SUFFIX = 3;
    public static final int MORPH_TYPE_PROCLITIC = 4;
    public static final int MORPH_TYPE_ENCLITIC = 5;
    public static final int MORPH_TYPE_INFIX = 6;
    /*
     * Algorithm state variables.
     *
     * START means before examining suffixes
     * STEM means after last stem has been consumed
     * NOSTEM means inside affix chain, haven't yet consumed stem
     * OK means the entire word has been consumed and parse result has a stem
     * OKNOP means entire word consumed but result doesn't contain stem; used when words are affixes alone
     * ABORT means after failing state
     */

    public static enum ParseState {

        START, STEM, NOSTEM, OK, OKNOP, ABORT
    };
    /**
     * This marker flags a lexical unit as an affix. A trailing marker means prefix, a leading one
     * suffix, and both mean infix.
     */
    protected String affixMarker = HYPHEN;
    protected String missingMarker = MISSING;
    /**
     * An empty value turns off clitic detection in getMorphType and removeAffixes. The setter
     * turns null into empty.
     */
    protected String cliticMarker = "";
    /**
     * Keys are lexical units with their markers stripped, and lowercased when parsing is
     * case-insensitive. One key may map to several entries. Prefixes share a map with proclitics,
     * and suffixes share one with enclitics.
     */
    protected Map<String, List<LexEntry>> prefixMap = new HashMap<String, List<LexEntry>>();
    protected Map<String, List<LexEntry>> stemMap = new HashMap<String, List<LexEntry>>();
    protected Map<String, List<LexEntry>> suffixMap = new HashMap<String, List<LexEntry>>();
    protected Map<String, List<LexEntry>> infixMap = new HashMap<String, List<LexEntry>>();
    protected SourceTargetConfiguration sourceTargetConfig;
    /**
     * These longest key lengths bound the substring windows tried during matching. They only grow
     * on add and are reset by clearRules. After deletions they may overestimate, which costs extra
     * lookups but loses no match.
     */
    protected int longestPrefix;
    protected int longestSuffix;
    protected int longestInfix;
    protected int longestStem;
    protected int longestPrefixAndStem;
    /**
     * setMaxParses accepts only positive values.
     */
    protected int maxParses = 256;
    protected boolean considerVariants = false;
    protected boolean excludeAbortedParses = false;
    protected boolean longerFragmentsFirst = false;
    protected boolean reversedParseOrder = false;
    /**
     * This flag is read while indexing, so changing it affects only entries added afterwards; call
     * setRules again to reindex. An entry must be removed under the same setting it was added
     * with, or its lookup key differs.
     */
    protected boolean caseSensitiveParsing = true;

    public void clearRules() {

        prefixMap.clear();
        stemMap.clear();
        suffixMap.clear();
        infixMap.clear();
        longestStem = 0;
        longestPrefix = 0;
        longestSuffix = 0;
        longestInfix = 0;
        longestPrefixAndStem = 0;
    }

    /**
     * Rebuilds all maps from the lexicon. When no lexicon is given, it returns false and leaves
     * the maps empty.
     */
    public boolean setRules(LexanLexicon lexanLexicon, List<String> interestingFields, boolean considerVariants) {
        // This must be set before indexing, because addLexicalEntryToMaps reads it.
        this.considerVariants = considerVariants;
        clearRules();

        if (lexanLexicon == null) {
            return false;
        }

        LexAtom queryAtom = new LexAtom(LEXICAL_UNIT, null);
        List<LexEntry> entries = lexanLexicon.getEntries(queryAtom, interestingFields);
        for (LexEntry entry : entries) {
            addLexicalEntryToMaps(entry);
        }
        // matchPrefixesStems looks up stems and prefixes in one scan and needs this combined
        // bound. For example, longest stem 6 and longest prefix 3 give 6.
        longestPrefixAndStem = Math.max(longestStem, longestPrefix);
        return true;
    }

    public int getMaxParses() {
        return maxParses;
    }

    public void setMaxParses(int maxParses) {
        if (maxParses > 0) {
            this.maxParses = maxParses;
        }
    }

    public String getAffixMarker() {
        return affixMarker;
    }

    public void setAffixMarker(String affixMarker) {
        if (affixMarker == null) {
            return;
        }
        this.affixMarker = affixMarker;
    }

    public String getMissingMarker() {
        return missingMarker;
    }

    public void setMissingMarker(String missingMarker) {
        if (missingMarker != null) {
            this.missingMarker = missingMarker;
        }
    }

    public boolean isExcludeAbortedParses() {
        return excludeAbortedParses;
    }

    public void setExcludeAbortedParses(boolean excludeAbortedParses) {
        this.excludeAbortedParses = excludeAbortedParses;
    }

    public boolean isLongerFragmentsFirst() {
        return longerFragmentsFirst;
    }

    public void setLongerFragmentsFirst(boolean longerFragmentsFirst) {
        this.longerFragmentsFirst = longerFragmentsFirst;
    }

    public boolean isCaseSensitiveParsing() {
        return caseSensitiveParsing;
    }

    public void setCaseSensitiveParsing(boolean caseSensitiveParsing) {
        this.caseSensitiveParsing = caseSensitiveParsing;
    }

    public boolean isReversedParseOrder() {
        return reversedParseOrder;
    }

    public void setReversedParseOrder(boolean reversedParseOrder) {
        this.reversedParseOrder = reversedParseOrder;
    }

    public String getCliticMarker() {
        return cliticMarker;
    }

    public void setCliticMarker(String cliticMarker) {
        if (cliticMarker == null) {
            this.cliticMarker = "";
        } else {
            this.cliticMarker = cliticMarker;
        }
    }

    public void entryAdded(LexEntry lexEntry) {
        if (lexEntry != null) {
            addLexicalEntryToMaps(lexEntry);
            // Keeps the combined bound in step with a new unit that may be longer.
            longestPrefixAndStem = Math.max(longestStem, longestPrefix);
        }
    }

    public void entryDeleted(LexEntry lexEntry) {
        if (lexEntry != null) {
            removeLexicalEntryFromMaps(lexEntry);
        }
    }

    /**
     * An explicit morph-type value wins. Otherwise, including for unrecognised morph-type values,
     * the type is inferred from markers on the lexical unit.
     */
    protected int getMorphType(LexEntry lexEntry) {
        if (lexEntry != null) {
            //Let morph type set override based on affixes.
            LexItem mtItem = lexEntry.getLexItem(MORPH_TYPE);
            if (mtItem instanceof LexAtom) {
                String morphType = ((LexAtom) mtItem).getLexValue();
                if (morphType != null) {
                    if (PREFIX.equals(morphType)) {
                        return MORPH_TYPE_PREFIX;
                    } else if (SUFFIX.equals(morphType)) {
                        return MORPH_TYPE_SUFFIX;
                    } else if (STEM.equals(morphType) || STEM2.equals(morphType)) {
                        return MORPH_TYPE_STEM;
                    } else if (INFIX.equals(morphType)) {
                        return MORPH_TYPE_INFIX;
                    } else if (PROCLITIC.equals(morphType)) {
                        return MORPH_TYPE_PROCLITIC;
                    } else if (ENCLITIC.equals(morphType)) {
                        return MORPH_TYPE_ENCLITIC;
                    }
                }
            }
        }

        LexItem lexicalUnit = lexEntry.getLexItem(LEXICAL_UNIT);
        if (lexicalUnit instanceof LexAtom) {
            String lexUnit = ((LexAtom) lexicalUnit).getLexValue();
            if (lexUnit != null) {
                int length = lexUnit.length();
                // With marker "-", "-in-" is an infix, "un-" a prefix and "-s" a suffix, while a
                // lone "-" is unknown. The length guards require at least one character besides
                // the markers.
                if (length > 2 && lexUnit.startsWith(affixMarker) && lexUnit.endsWith(affixMarker)) {
                    return MORPH_TYPE_INFIX;
                } else if (length > 1 && lexUnit.endsWith(affixMarker)) {
                    return MORPH_TYPE_PREFIX;
                } else if (length > 1 && lexUnit.startsWith(affixMarker)) {
                    return MORPH_TYPE_SUFFIX;
                } else if (!cliticMarker.isEmpty()) {
                    if (length > 1 && lexUnit.endsWith(cliticMarker)) {
                        return MORPH_TYPE_PROCLITIC;
                    } else if (length > 1 && lexUnit.startsWith(cliticMarker)) {
                        return MORPH_TYPE_ENCLITIC;
                    }
                }
            }
        }
        return MORPH_TYPE_UKNOWN;
    }

    /**
     * Strips at most one trailing and one leading character per marker kind. For example, "-in-"
     * becomes "in", while a lone "-" is kept as is.
     */
    protected String removeAffixes(String lexUnitString) {
        int length = lexUnitString.length();
        if (length > 1 && lexUnitString.endsWith(affixMarker)) {
            length--;
            lexUnitString = lexUnitString.substring(0, length);
        }
        if (length > 1 && lexUnitString.startsWith(affixMarker)) {
            lexUnitString = lexUnitString.substring(1);
        }
        if (cliticMarker.length() > 0) {
            if (length > 1 && lexUnitString.endsWith(cliticMarker)) {
                length--;
                lexUnitString = lexUnitString.substring(0, length);
            }
            if (length > 1 && lexUnitString.startsWith(cliticMarker)) {
                lexUnitString = lexUnitString.substring(1);
            }
        }
        return lexUnitString;
    }

    /**
     * Indexes the entry under its lexical unit. When considerVariants is set, it also indexes the
     * entry under each non-empty variant, always with the entry's own morph type.
     */
    protected void addLexicalEntryToMaps(LexEntry entry) {
        LexItem lexicalUnit = entry.getLexItem(LEXICAL_UNIT);
        if (lexicalUnit instanceof LexAtom) {
            String lexUnitString = ((LexAtom) lexicalUnit).getLexValue();
            if (lexUnitString.isEmpty()) {
                return;
            }
            if (!caseSensitiveParsing) {
                lexUnitString = lexUnitString.toLowerCase();
            }
            final int mt = getMorphType(entry);
            // Only affix and clitic units lose their markers; a stem keeps its text even if it
            // carries a marker.
            if (mt == MORPH_TYPE_PREFIX || mt == MORPH_TYPE_SUFFIX || mt == MORPH_TYPE_INFIX || mt == MORPH_TYPE_PROCLITIC || mt == MORPH_TYPE_ENCLITIC) {
                lexUnitString = removeAffixes(lexUnitString);
            }

            addLexicalUnit(lexUnitString, entry, mt);
            // Consider variants (if collection created for that purpose)
            if (considerVariants) {
                List<? extends LexItem> variants = entry.getLexItems(VARIANT);
                if (variants != null) {
                    for (LexItem variant : variants) {
                        if (variant instanceof LexAtom) {
                            String var = ((LexAtom) variant).getLexValue();
                            if (var.isEmpty()) {
                                continue;
                            }
                            if (!caseSensitiveParsing) {
                                var = var.toLowerCase();
                            }
                            // Variants are stripped whatever the morph type, unlike the main unit.
                            var = removeAffixes(var);
                            addLexicalUnit(var, entry, mt);
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * @param lexicalUnit the lexical unit on which this entry is indexed.
     * @param entry the lexical entry representing the lexical unit.
     * @param morphType the morphological type of the entry.
     */
    protected void addLexicalUnit(String lexicalUnit, LexEntry entry, final int morphType) {
        // Proclitics share the prefix map and its bound, and enclitics share the suffix map.
        // Unknown types are indexed as stems.
        int length = lexicalUnit.length();
        switch (morphType) {
            case MORPH_TYPE_PREFIX:
            case MORPH_TYPE_PROCLITIC:
                longestPrefix = Math.max(longestPrefix, length);
                addLexicalUnit(prefixMap, lexicalUnit, entry);
                break;
            case MORPH_TYPE_SUFFIX:
            case MORPH_TYPE_ENCLITIC:
                longestSuffix = Math.max(longestSuffix, length);
                addLexicalUnit(suffixMap, lexicalUnit, entry);
                break;
            case MORPH_TYPE_INFIX:
                longestInfix = Math.max(longestInfix, length);
                addLexicalUnit(infixMap, lexicalUnit, entry);
                break;
            case MORPH_TYPE_STEM:
            default:
                longestStem = Math.max(longestStem, length);
                addLexicalUnit(stemMap, lexicalUnit, entry);
        }
    }

    /**
     * Duplicates are kept. An entry whose variant equals its unit is listed twice under that key.
     */
    protected void addLexicalUnit(Map<String, List<LexEntry>> entrymap, String lexicalUnit, LexEntry entry) {
        List<LexEntry> list = entrymap.get(lexicalUnit);
        if (list == null) {
            list = new LinkedList<LexEntry>();
            entrymap.put(lexicalUnit, list);
        }
        list.add(entry);
    }

    /**
     * Must compute the same key as addLexicalEntryToMaps did. The marker and case settings
     * therefore have to match those in force when the entry was added.
     */
    protected void removeLexicalEntryFromMaps(LexEntry entry) {
        LexItem lexicalUnit = entry.getLexItem(LEXICAL_UNIT);
        if (lexicalUnit instanceof LexAtom) {
            String lexUnitString = ((LexAtom) lexicalUnit).getLexValue();
            if (lexUnitString.isEmpty()) {
                return;
            }
            if (!caseSensitiveParsing) {
                lexUnitString = lexUnitString.toLowerCase();
            }
            final int mt = getMorphType(entry);
            if (mt == MORPH_TYPE_PREFIX || mt == MORPH_TYPE_SUFFIX || mt == MORPH_TYPE_INFIX || mt == MORPH_TYPE_PROCLITIC || mt == MORPH_TYPE_ENCLITIC) {
                lexUnitString = removeAffixes(lexUnitString);
            }

            removeLexicalUnit(lexUnitString, entry, mt);
            if (considerVariants) {
                List<? extends LexItem> variants = entry.getLexItems(VARIANT);
                if (variants != null) {
                    for (LexItem variant : variants) {
                        if (variant instanceof LexAtom) {
                            String var = ((LexAtom) variant).getLexValue();
                            if (!caseSensitiveParsing) {
                                var = var.toLowerCase();
                            }
                            var = removeAffixes(var);
                            removeLexicalUnit(var, entry, mt);
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * @param lexicalUnit the lexical unit to remove.
     * @param entry the lexical entry.
     * @param morphType the morphological type of the entry.
     */
    protected void removeLexicalUnit(String lexicalUnit, LexEntry entry, final int morphType) {
        switch (morphType) {
            case MORPH_TYPE_PREFIX:
            case MORPH_TYPE_PROCLITIC:
                removeLexicalUnit(prefixMap, lexicalUnit, entry);
                break;
            case MORPH_TYPE_SUFFIX:
            case MORPH_TYPE_ENCLITIC:
                removeLexicalUnit(suffixMap, lexicalUnit, entry);
                break;
            case MORPH_TYPE_INFIX:
                removeLexicalUnit(infixMap, lexicalUnit, entry);
                break;
            case MORPH_TYPE_STEM:
            default:
                removeLexicalUnit(stemMap, lexicalUnit, entry);
        }
    }

    /**
     * Removes one entry that has the same non-null id. Entries without an id are never removed.
     */
    protected void removeLexicalUnit(Map<String, List<LexEntry>> entrymap, String lexicalUnit, LexEntry entry) {
        List<LexEntry> list = entrymap.get(lexicalUnit);
        if (list != null) {
            for (LexEntry le : list) {
                if (le.getId() != null && le.getId().equals(entry.getId())) {
                    list.remove(le);
                    // Leaving the loop right after the removal avoids the
                    // ConcurrentModificationException the for-each iterator would throw on its
                    // next step.
                    break;
                }
            }
            // Drops empty lists, so the key sets scanned for infix matching hold only units that
            // have entries.
            if (list.isEmpty()) {
                entrymap.remove(lexicalUnit);
            }
        }
    }

    public void setConfig(SourceTargetConfiguration stc) {
        sourceTargetConfig = stc;
    }

    public abstract List<List<ParseFrag>> parse(String word);

    /**
     * Extends the user forms in inputState go to the dictionary to match all applicable lexical entries matching a suffix of each user
     * form.
     *
     * @param inputState a parsing state vector.
     * @return the updated user forms in inputState.
     */
    public List<InputState> matchSuffixes(InputState inputState) {
        List<InputState> out = new LinkedList<InputState>();
        // Only suffixes up to the longest indexed one are tried. For example, surface "strings"
        // (7) with longest suffix 3 gives minI 4, so "s", "gs" and "ngs" are looked up, shortest
        // first unless longerFragmentsFirst is set. An empty surface yields an empty list.
        int minI = Math.max(0, inputState.surface.length() - longestSuffix);
        if (!longerFragmentsFirst) {
            for (int i = inputState.surface.length() - 1; i >= minI; i--) {
                String trigger = inputState.surface.substring(i); // "tring" for "string" etc.
                if (suffixMap.containsKey(trigger)) {
                    for (LexEntry entry : suffixMap.get(trigger)) {
                        inputState.applySuffix(out, trigger, entry, sourceTargetConfig);
                    }
                }
            }
        } else {
            for (int i = minI; i < inputState.surface.length(); i++) {
                String trigger = inputState.surface.substring(i); // "tring" for "string" etc.
                if (suffixMap.containsKey(trigger)) {
                    for (LexEntry entry : suffixMap.get(trigger)) {
                        inputState.applySuffix(out, trigger, entry, sourceTargetConfig);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Extends the user forms in inputState by matching all applicable lexical entries matching a prefix of each user form. In the process
     * may add onto the stem list if, when a matching prefix occurs in the entire word or in the stem place, there is a possible stem
     * alternative interpretation.
     *
     * @param inputState a parsing state vector.
     * @return the updated user forms in inputState.
     */
    public List<InputState> matchPrefixesStems(InputState inputState) {
        List<InputState> out = new LinkedList<InputState>();
        // For example, "Amerika" with longest stem 4 and longest prefix 2 tries "A" through
        // "Amer", and prefixes are looked up only for "A" and "Am". At each length, stems are
        // applied before prefixes, so their states come first in the result.
        int maxI = Math.min(longestPrefixAndStem, inputState.surface.length());
        if (!longerFragmentsFirst) {
            for (int i = 1; i <= maxI; i++) {
                String trigger = inputState.surface.substring(0, i); // "Am" for "Amerika" etc.
                if (i <= longestStem && stemMap.containsKey(trigger)) {
                    for (LexEntry entry : stemMap.get(trigger)) {
                        inputState.applyStem(out, trigger, entry, sourceTargetConfig);
                    }
                }
                if (i <= longestPrefix && prefixMap.containsKey(trigger)) {
                    for (LexEntry entry : prefixMap.get(trigger)) {
                        inputState.applyPrefix(out, trigger, entry, sourceTargetConfig);
                    }
                }
            }
        } else {
            for (int i = maxI; i > 0; i--) {
                String trigger = inputState.surface.substring(0, i); // "Am" for "Amerika" etc.
                if (i <= longestStem && stemMap.containsKey(trigger)) {
                    for (LexEntry entry : stemMap.get(trigger)) {
                        inputState.applyStem(out, trigger, entry, sourceTargetConfig);
                    }
                }
                if (i <= longestPrefix && prefixMap.containsKey(trigger)) {
                    for (LexEntry entry : prefixMap.get(trigger)) {
                        inputState.applyPrefix(out, trigger, entry, sourceTargetConfig);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Extends the user forms in inputState by matching all applicable lexical entries in the infix map to occur in the entire word. In
     * the process may add onto the stem list if, when a matching infix in the stem place, there is a possible stem alternative
     * interpretation.
     *
     * @param inputState a parsing state vector.
     * @return the updated user forms in inputState.
     */
    public List<InputState> matchInfixedStem(InputState inputState) {
        List<InputState> out = new LinkedList<InputState>();
        String trigger = inputState.surface;
        // Needs at least three letters and some indexed infix; otherwise the result is an empty
        // list.
        if (longestInfix > 0 && trigger.length() > 2) {
            List<String> stemCand = getStemCandidates(trigger); // stem map keys sharing the first or last letter with surface
            List<String> infCand = getInfixCandidates(trigger); // all infix map keys that occur in surface
            if (stemCand.size() == 0 || infCand.size() == 0) {
                return out;
            }
            // infix inserted into the complete stem
            for (String stemKey : stemCand) {
                for (String infKey : infCand) {
                    // Tries every insertion point, including both ends of the stem. For example,
                    // stem "abcd" with infix "xy" matches surface "abxycd" at i = 2. One pair can
                    // match at several points, such as stem "aa" with infix "a" on "aaa", and is
                    // then applied once for each.
                    for (int i = 0; i <= stemKey.length(); i++) { // stem letters before infix (i=0: infix at start of stem)
                        if ((i == 0 && trigger.equals(infKey.concat(stemKey))) // infix at start of stem
                                || (i == stemKey.length() && trigger.equals(stemKey.concat(infKey))) // infix at end of stem
                                // or infix inside the stem
                                || trigger.equals(stemKey.substring(0, i).concat(infKey).concat(stemKey.substring(i)))) {
                            for (LexEntry stemEntry : stemMap.get(stemKey)) {
                                for (LexEntry infEntry : infixMap.get(infKey)) {
                                    inputState.applyStemInfix(out, trigger, stemEntry, infEntry, i, infKey.length(), sourceTargetConfig);
                                }
                            }
                        }
                    }
                }
            }
            // infix replacing some of the stem letters after the insertion point
            for (String stemKey : stemCand) {
                for (String infKey : infCand) {
                    String format = "%s" + infKey + "%s"; // e.g. %sABCD%s
                    // In this pass the infix also drops j stem letters after it and never stands
                    // at the stem start. For example, stem "abcd", infix "xy", i = 1 and j = 1
                    // build "a" + "xy" + "cd" = "axycd". j stays below the infix length, so the
                    // surface is always longer than the stem, and within the stem letters after i.
                    for (int i = 1; i < stemKey.length(); i++) { // stem letters before infix
                        for (int j = 1; j < infKey.length() && i + j <= stemKey.length(); j++) { // number of stem letters dropped after the infix
                            String l = i == 0 ? "" : stemKey.substring(0, i); // left stem part
                            String r = i + j < stemKey.length() ? stemKey.substring(i + j) : ""; // right stem part
                            if (trigger.equals(String.format(format, l, r))) {
                                for (LexEntry stemEntry : stemMap.get(stemKey)) {
                                    for (LexEntry infEntry : infixMap.get(infKey)) {
                                        inputState.applyStemInfix(out, trigger, stemEntry, infEntry, i, infKey.length(), sourceTargetConfig);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Determines which stem candidates to take into consideration by choosing all stem map keys not longer than the trigger whose first
     * letter starts the trigger or whose last letter ends it.
     *
     * @param trigger a word in the input to check. In principle, this is the whole input surface but other parts may be taken in case
     * the whole surface maps has already been investigated.
     *
     * @return list of stem candidates
     */
    protected List<String> getStemCandidates(String trigger) {
        List<String> keys = new ArrayList<String>();
        for (String k : stemMap.keySet()) {
            // This is a cheap pre-filter. Every shape tried in matchInfixedStem keeps the stem's
            // first or last letter at an edge of the surface and makes the surface longer than the
            // stem, so no match is lost. substring(0, 1) relies on stem keys being non-empty.
            if (k.length() <= trigger.length() && (trigger.startsWith(k.substring(0, 1)) || trigger.endsWith(k.substring(k.length() - 1)))) {
                keys.add(k);
            }
        }
        return keys;
    }

    /**
     * Determines which infix candidates to take into consideration by choosing all infix map keys that occur in the trigger.
     *
     * @param trigger a word in the input to check. In principle, this is the whole input surface but other parts may be taken in case
     * the whole surface maps has already been investigated.
     * @return list of infix candidates
     */
    protected List<String> getInfixCandidates(String trigger) {
        List<String> keys = new ArrayList<String>(10);
        for (String k : infixMap.keySet()) {
            // Any occurrence counts; matchInfixedStem checks the exact position.
            int index = trigger.indexOf(k);
            if (index > -1) {
                keys.add(k);
            }
        }
        return keys;
    }
}
