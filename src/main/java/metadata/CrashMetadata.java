package metadata;

/**
 * The metadata of one native crash, held by NativeCrashReport.
 */
public class CrashMetadata {
}
