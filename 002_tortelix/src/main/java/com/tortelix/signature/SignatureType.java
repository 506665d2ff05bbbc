/*
 * The constant order sets the group order of FileSignatures.getAll().
 */
package com.tortelix.signature;

/**
 * The groups of file signatures the program knows.
 */
public enum SignatureType {
	IMAGE,
	VIDEO,
	ARCHIVE
}
