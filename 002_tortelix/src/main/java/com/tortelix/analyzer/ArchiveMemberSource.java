package com.tortelix.analyzer;

/**
 * A file read out of an archive (zip, jar, tar ...). It lives inside its container and has no
 * file-system attributes of its own, so RawFileAnalyzer gives it no file attributes. The agent
 * does not open archives yet; archive readers extend this class.
 */
public abstract class ArchiveMemberSource extends AnalyzedFile {
}
