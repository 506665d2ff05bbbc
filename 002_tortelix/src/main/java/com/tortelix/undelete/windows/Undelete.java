/*
 * Binds a native undelete library through JNA and mirrors its C records as Java structures.
 * Searches pass in SearchSignature records whose SignaturePart entries point at byte patterns in
 * native memory. Results come back as one contiguous block of DeletedFileInfo records, reached
 * through a PointerByReference. Each record is copied into Java fields when it is read, and the
 * release functions hand the block back to the library afterwards.
 */
package com.tortelix.undelete.windows;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.examples.win32.W32API;
import com.sun.jna.ptr.PointerByReference;
import com.tortelix.signature.FileSignature;

import java.util.List;

public interface Undelete extends W32API {

	int MAX_PATHLEN = 256;

	/**
	 * Loaded when the interface is first initialised, using the W32API default options.
	 */
	Undelete INSTANCE = (Undelete) Native.loadLibrary("undeleteWrapper",
			Undelete.class, DEFAULT_OPTIONS);
	
	/**
	 * FieldOrder fixes the memory layout, so it must match the native record field by field;
	 * content is left out and exists only on the Java side.
	 */
	@Structure.FieldOrder({"directory", "filename", "alternateName", "condition", "size", "created",
			"lastModified", "contentLength", "contentPointer"})
	class DeletedFileInfo extends Structure {
		
		public WString directory;
		public WString filename;
		public WString alternateName;

		public int condition;

		public long size;
		
		public long created;
		public long lastModified;
		
		public int contentLength;
		public Pointer contentPointer;
		
		protected byte[] content;

		public DeletedFileInfo() {
			super();
		}
		
		// Wraps memory the library owns and copies its field values into this object at once;
		// later native changes are seen only after another read().
		public DeletedFileInfo(Pointer p) {
			useMemory(p);
			read();
		}
		
		public String getDirectory() {
			return directory.toString();
		}
		
		public String getFilename() {
			return filename.toString();
		}

		public String getAlternateName() {
			if (alternateName != null) {
				return alternateName.toString();
			}
			return null;
		}

		// Copies contentLength bytes on the first call and caches them; when contentPointer is
		// null, content stays null and getContent returns null.
		public void loadContent() {
			if ((contentPointer != null) && (content == null)) {
				content = contentPointer.getByteArray(0, contentLength);
			}
		}
		
		public byte[] getContent() {
			loadContent();
			return content;
		}

	}
	
	@SuppressWarnings("unused")
	@Structure.FieldOrder({"directory", "partCount", "partsPointer"})
	class SearchSignature extends Structure {
		public WString directory;
		public int partCount;
		public Pointer partsPointer;
		protected SignaturePart[] parts;

		public SearchSignature() {
			super();
		}
		
		public SearchSignature(Pointer p) {
			useMemory(p);
			read();
		}
		
		// Turns each signature part into an element of one contiguous array that the library can
		// walk from its first address. For parts at offsets 0 and 512, partCount becomes 2 and
		// partsPointer holds the address of the offset-0 element. A signature needs at least one
		// part, since setParts reads parts[0].
		public void setFrom(FileSignature signatures) {

			directory = new WString(signatures.getDirectory());
			
			List<com.tortelix.signature.SignaturePart> parts = signatures.getParts();
			
			int partCount = parts.size();
			SignaturePart[] smartParts = (SignaturePart[]) new SignaturePart().toArray(partCount);
			
			int i = 0;
			for (com.tortelix.signature.SignaturePart part: parts) {
				// The temporary part allocates the native byte buffer; its fields are copied into
				// the array element, and write() pushes them into that element's memory.
				SignaturePart source = new SignaturePart(part.getOffset(), part.getData());
				SignaturePart smartPart = smartParts[i++];
				smartPart.offset = source.offset;
				smartPart.length = source.length;
				smartPart.data = source.data;
				smartPart.dataPointer = source.dataPointer;
				smartPart.write();
			}
			
			this.partCount = partCount;
			setParts(smartParts);
			
			write();
		}
		
		public SignaturePart[] getParts() {
			if (parts == null) {
				parts = (SignaturePart[])new SignaturePart(partsPointer).toArray(partCount);
			}
			return parts;
		}
		
		// the native side only receives the address of the first part
		public void setParts(SignaturePart[] parts) {
			partsPointer = parts[0].getPointer();
			this.parts = parts;
			write();
		}
		
	}
	
	@Structure.FieldOrder({"offset", "length", "dataPointer"})
	class SignaturePart extends Structure implements Structure.ByReference {
		public int offset;
		public int length;

		public Pointer dataPointer;
		protected byte[] data;
		
		public SignaturePart() {
			super();
		}

		public SignaturePart(Pointer p) {
			useMemory(p);
			read();
		}

		public SignaturePart(int offset, byte... data) {
			super();
			this.offset = offset;
			this.length = data.length;
			this.data = new byte[data.length];
			for (int i = 0; i < data.length; i++) {
				this.data[i] = data[i];
			}
			this.dataPointer = new Memory(this.length);
			this.dataPointer.write(0, this.data, 0, this.data.length);
		}
		
	}

	int UnknownCondition = 0;
	/**
	 * File can be recovered
	 */
	int GoodCondition = 1;
	/**
	 * File recovery is iffy
	 */
	int FairCondition = 2;
	/**
	 * File recovery is likely to fail
	 */
	int PoorCondition = 3;
	/**
	 * File recovery will definitely fail
	 */
	int LostCondition = 4;
	
	int FindDeletedFiles(WString directory, int condition, PointerByReference resultPointer, int includeData);
	
	int FindMatchingDeletedFiles(WString directory, int condition, SearchSignature[] matchSignatures, int signatureCount, PointerByReference resultPointer, int includeData);

	void ReleaseDeletedFileHandle(Pointer p);

	void ReleaseDeletedFileHandles(Pointer p, int handleCount);

}
