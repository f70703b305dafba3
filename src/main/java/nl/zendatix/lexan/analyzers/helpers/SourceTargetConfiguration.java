package nl.zendatix.lexan.analyzers.helpers;

/**
 * Configuration of the source and target of an analysis. The parser only hands it on to its
 * input states, and nothing reads a member of it, so it has none.
 *
 */
public class SourceTargetConfiguration {
}
