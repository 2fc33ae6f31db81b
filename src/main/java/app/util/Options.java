package app.util;

/**
 * The target that DialogBuilder(Options, int) keeps.
 */
public class Options {
}
