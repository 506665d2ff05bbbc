/*
 * Turns a ScanSnapshot into a flat byte array for a jdbm store and back again, using a MINA
 * ByteBuffer. serialize writes a fixed header (description, start time and end time), then a run
 * of sections that each open with a one-byte tag. deserialize reads the same header, then
 * dispatches on each tag until it reaches the record end byte. Every write helper has a matching
 * read helper that must consume exactly the bytes it wrote, in the same order, because no section
 * length is stored. Strings are encoded as UTF-8 and followed by a zero byte, and the reading
 * getString calls stop at that byte.
 */
package com.tortelix.viewer.report.model;

import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.FileRecord;
import com.tortelix.viewer.model.FileSignature;
import com.tortelix.viewer.model.NetworkInfo;
import com.tortelix.viewer.model.OsInfo;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.model.SessionState;
import com.tortelix.viewer.model.SignatureMatch;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Date;
import java.util.HashSet;

import jdbm.helper.Serializer;

import org.apache.mina.common.ByteBuffer;

public class ReportDescriptionSerializer implements Serializer {
	static final long serialVersionUID = 1L;

	/**
	 * Shared instance; the class has no instance fields, so one object serves every caller.
	 */
	public final static ReportDescriptionSerializer INSTANCE = new ReportDescriptionSerializer();
	/**
	 * Both coders are static, so every call through any instance uses the same pair, and Java
	 * charset coders keep internal state between uses.
	 */
	private static final CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
	private static final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();

	/**
	 * Section tags. Each is written as one byte before its section, and the reader picks what to
	 * parse from that byte, so every value must stay distinct and unchanged for stored records to
	 * read back.
	 */
	private static final byte SUSPECT_INFO_FID = 0x01;
	private static final byte LOCATION_FID = 0x02;
	private static final byte SYS_INFO_FID = 0x03;
	private static final byte COMPUTER_INFO_FID = 0x04;
	private static final byte NETWORK_INFO_FID = 0x05;
	private static final byte ENV_INFO_FID = 0x06;
	private static final byte SCAN_SUMMARY_FID = 0x07;
	private static final byte REPORT_SPEC_FID = 0x08;
	private static final byte SCAN_RESULTS_FID = 0x09;
	private static final byte CHILD_RESULTS_FID = 0x0A;
	private static final byte SEXUAL_RESULTS_FID = 0x0B;
	private static final byte SCAN_RESULT_FID = 0x0C;
	private static final byte SYS_INFO_END_FID = 0x0D;
	private static final byte SCAN_RESULTS_END_FID = 0x0E;
	private static final byte INDECENT_RESULTS_FID = 0x0F;
	
	/**
	 * Ends the top-level tag loop in deserialize.
	 */
	private static final byte RECORD_END = 0x10;

	@Override
	public byte[] serialize(Object obj) throws IOException {
		// Starts at 50 bytes and grows on demand, so large thumbnails need no size estimate up
		// front.
		ByteBuffer buff = ByteBuffer.allocate(50, false);
		buff.setAutoExpand(true);
		
		ScanSnapshot entry = (ScanSnapshot)obj;
		
		// The header has no tag. For a description of four UTF-8 bytes it takes 4 + 1 terminator +
		// 8 + 8 = 21 bytes, so the first section tag sits at offset 21.
		buff.putString(entry.getDescription(), encoder).put((byte)0);
		buff.putLong(entry.getStartTime().getTime());
		buff.putLong(entry.getEndTime().getTime());
		
		// The reader dispatches on tags, so it does not depend on this section order. RECORD_END,
		// however, must be the final byte.
		this.serializeSuspectInfo(buff, entry.getInvestigatorInfo());
		this.serializeLocation(buff, entry.getLocation());
		this.serializeSystemInfo(buff, entry.getComputerInfo());
		this.serializeScanSummary(buff, entry.getSummary());
		this.serializeReportSpecification(buff, entry.getSpecification());
		
		serializeScanResults(buff, entry.getChildImages(), CHILD_RESULTS_FID);
		serializeScanResults(buff, entry.getIndecentImages(), INDECENT_RESULTS_FID);
		serializeScanResults(buff, entry.getExplicitImages(), SEXUAL_RESULTS_FID);
		
		buff.put(RECORD_END);

        // position() equals the number of bytes written; flip sets the limit there and rewinds, so
        // get copies exactly the record.
        byte[] data = new byte[buff.position()];
        buff.flip().get(data);
        return data;
	}
	
	/**
	 * Writes a results group: tag 0x09, the group's own tag, an int count, the records, then 0x0E.
	 * A null set is written as count 0 and reads back as an empty set rather than null.
	 */
	private void serializeScanResults(ByteBuffer buff, HashSet<FileRecord> res, byte fid) throws CharacterCodingException {
		buff.put(SCAN_RESULTS_FID);
		buff.put(fid);
		
		int count = 0;
		
		if (res != null) {
			count = res.size();
		}
		
		buff.putInt(count);
		
		if (count != 0) {
			for (FileRecord e : res) {
				serializeScanResult(buff, e);
			}
		}
		
		buff.put(SCAN_RESULTS_END_FID);
	}

	/**
	 * Runs after the caller has consumed the 0x09 tag and the group tag. Reads count records, then
	 * passes over the end marker without checking it.
	 */
	private HashSet<FileRecord> deserializeScanResults(ByteBuffer buff) throws CharacterCodingException {
		HashSet<FileRecord> res = new HashSet<FileRecord>();
		
		int count = buff.getInt();
		
		for (int i = 0; i < count; i++) {
			res.add(deserializeScanResult(buff));
		}
		
		buff.get(); // results end marker
		
		return res;
	}

	/**
	 * Consumes the 0x0C tag first. If it finds another byte it returns null, having read only that
	 * one byte, so the stream is left just after it.
	 */
	private FileRecord deserializeScanResult(ByteBuffer buff) throws CharacterCodingException {
		FileRecord r = new FileRecord();
		byte fid = 0;

		fid = buff.get();
		
		if (fid != SCAN_RESULT_FID) {
			return null;
		}
		
		r.setDirectory(buff.getString(decoder));
		r.setFilename(buff.getString(decoder));
		r.setSize(buff.getLong());
		r.setCreateDate(buff.getLong());
		r.setLastAccessDate(buff.getLong());
		r.setOwner(buff.getString(decoder));
		r.setMimeType(buff.getString(decoder));
		
		// Thumbnail bytes are stored length-first; a length of 0 leaves the thumbnail unset.
		int length = buff.getInt();
		
		if (length > 0) {
			byte[] content = new byte[length];
			buff.get(content);
			r.setThumbnail(content);
		}

		return r;
	}

	private void serializeScanResult(ByteBuffer buff, FileRecord r) throws CharacterCodingException {
		buff.put(SCAN_RESULT_FID);
		buff.putString(r.getDirectory(), encoder).put((byte)0);
		buff.putString(r.getFilename(), encoder).put((byte)0);
		buff.putLong(r.getSize());
		buff.putLong(r.getCreateDate());
		buff.putLong(r.getLastAccessDate());
		buff.putString(r.getOwner(), encoder).put((byte)0);
		buff.putString(r.getMimeType(), encoder).put((byte)0);
		// The content length and bytes written here are what deserializeScanResult reads back into
		// the thumbnail.
		buff.putInt(r.getContent().length);
		buff.put(r.getContent());
	}

	/**
	 * Eight flags, one byte each, 1 for true. deserializeReportSpecification reads them in this
	 * same order, and any flag not written here comes back at its default of false.
	 */
	private void serializeReportSpecification(ByteBuffer buff, ReportSpecification spec) {
		buff.put(REPORT_SPEC_FID);
		buff.put((byte)(spec.getIncludeSuspect() ? 1 : 0));
		buff.put((byte)(spec.getIncludeLocation() ? 1 : 0));
		buff.put((byte)(spec.getIncludeSystem() ? 1 : 0));
		buff.put((byte)(spec.getIncludeSummary() ? 1 : 0));
		buff.put((byte)(spec.getIncludeResults() ? 1 : 0));
		buff.put((byte)(spec.getIncludeSexualResults() ? 1 : 0));
		buff.put((byte)(spec.getIncludeIndecent() ? 1 : 0));
		buff.put((byte)(spec.getIncludeScanResult() ? 1 : 0));
	}

	private ReportSpecification deserializeReportSpecification(ByteBuffer buff) {
		ReportSpecification r = new ReportSpecification();
		
		r.setIncludeSuspect(buff.get() == 1);
		r.setIncludeLocation(buff.get() == 1);
		r.setIncludeSystem(buff.get() == 1);
		r.setIncludeSummary(buff.get() == 1);
		r.setIncludeResults(buff.get() == 1);
		r.setIncludeSexualResults(buff.get() == 1);
		r.setIncludeIndecent(buff.get() == 1);
		r.setIncludeScanResult(buff.get() == 1);

		return r;
	}

	/**
	 * Seven 4-byte ints after the tag, 29 bytes in all for this section.
	 */
	private void serializeScanSummary(ByteBuffer buff, CountSummary sum) {
		buff.put(SCAN_SUMMARY_FID);
		buff.putInt(sum.getSafeScanned());
		buff.putInt(sum.getSafeSubmitted());
		buff.putInt(sum.getSexualScanned());
		buff.putInt(sum.getSexualSubmitted());
		buff.putInt(sum.getChildPornScanned());
		buff.putInt(sum.getChildPornSubmitted());
		buff.putInt(sum.getUnknownScanned());
	}

	/**
	 * Values are assigned by position through differently named setters, so this order must match
	 * the writer field for field.
	 */
	private CountSummary deserializeScanSummary(ByteBuffer buff) {
		CountSummary sum = new CountSummary();
		
		sum.setSafeCount(buff.getInt());
		sum.setSubmittedSafeCount(buff.getInt());
		sum.setExplicitCount(buff.getInt());
		sum.setSubmittedExplicitCount(buff.getInt());
		sum.setChildCount(buff.getInt());
		sum.setSubmittedChildCount(buff.getInt());
		sum.setUnknownCount(buff.getInt());
		
		return sum;
	}

	/**
	 * Nested group of tagged sub-sections for OS, network and environment, closed by 0x0D so the
	 * reader knows where the group stops.
	 */
	private void serializeSystemInfo(ByteBuffer buff, SessionState ci) throws CharacterCodingException {
		buff.put(SYS_INFO_FID);
		this.serializeComputerInfo(buff, ci.getOsInfo());
		this.serializeNetworkInfo(buff, ci.getNetworkInfo());
		this.serializeEnvironmentInfo(buff, ci.getEnvironmentInfo());
		
		buff.put(SYS_INFO_END_FID);
	}

	/**
	 * Reads sub-section tags until 0x0D. A tag it does not know is passed over as a single byte,
	 * and no payload is skipped.
	 */
	private SessionState deserializeSystemInfo(ByteBuffer buff) throws CharacterCodingException {
		SessionState info = new SessionState();
		byte fid = buff.get();
		
		while (fid != SYS_INFO_END_FID) {
			if (fid == COMPUTER_INFO_FID) {
				info.setOsInfo(deserializeComputerInfo(buff));
			} else if (fid == NETWORK_INFO_FID) {
				info.setNetworkInfo(deserializeNetworkInfo(buff));
			} else if (fid == ENV_INFO_FID) {
				info.setEnvironmentInfo(deserializeEnvironmentInfo(buff));
			}
			
			fid = buff.get();
		}

		return info;
	}

	private void serializeEnvironmentInfo(ByteBuffer buff, EnvironmentInfo env) throws CharacterCodingException {
		buff.put(ENV_INFO_FID);
		buff.putString(env.getJavaVersion(), encoder).put((byte)0);
		buff.putString(env.getUserName(), encoder).put((byte)0);
		buff.putString(env.getUserHome(), encoder).put((byte)0);
	}

	private EnvironmentInfo deserializeEnvironmentInfo(ByteBuffer buff) throws CharacterCodingException {
		EnvironmentInfo env = new EnvironmentInfo();
		
		env.setJavaVersion(buff.getString(decoder));
		env.setUserName(buff.getString(decoder));
		env.setUserHome(buff.getString(decoder));

		return env;
	}

	private void serializeNetworkInfo(ByteBuffer buff, NetworkInfo net) throws CharacterCodingException {
		buff.put(NETWORK_INFO_FID);
		buff.putString(net.getHostName(), encoder).put((byte)0);
		buff.putString(net.getAddress(), encoder).put((byte)0);
	}

	private NetworkInfo deserializeNetworkInfo(ByteBuffer buff) throws CharacterCodingException {
		NetworkInfo net = new NetworkInfo();
		
		net.setHostName(buff.getString(decoder));
		net.setAddress(buff.getString(decoder));
		
		return net;
	}

	private void serializeComputerInfo(ByteBuffer buff, OsInfo os) throws CharacterCodingException {
		buff.put(COMPUTER_INFO_FID);
		buff.putString(os.getOsName(), encoder).put((byte)0);
		buff.putString(os.getOsVersion(), encoder).put((byte)0);
		buff.putString(os.getOsArch(), encoder).put((byte)0);
		buff.putString(os.getOsLanguage(), encoder).put((byte)0);
	}

	private OsInfo deserializeComputerInfo(ByteBuffer buff) throws CharacterCodingException {
		OsInfo os = new OsInfo();
		
		os.setOsName(buff.getString(decoder));
		os.setOsVersion(buff.getString(decoder));
		os.setOsArch(buff.getString(decoder));
		os.setOsLanguage(buff.getString(decoder));
		
		return os;
	}

	/**
	 * The suspect section embeds a full location section, tag included, after the two strings.
	 */
	private void serializeSuspectInfo(ByteBuffer buff, SignatureMatch info) throws CharacterCodingException  {
		buff.put(SUSPECT_INFO_FID);
		buff.putString(info.getName(), encoder).put((byte)0);
		buff.putString(info.getAgency(), encoder).put((byte)0);
		this.serializeLocation(buff, info.getLocation());
	}

	private SignatureMatch deserializeSuspectInfo(ByteBuffer buff) throws CharacterCodingException {
		SignatureMatch suspect = new SignatureMatch();
		
		suspect.setName(buff.getString(decoder));
		suspect.setAgency(buff.getString(decoder));
		
		// Reads the byte after agency; that byte is consumed whether or not it is the location
		// tag.
		if (buff.get() == LOCATION_FID) {
			suspect.setLocation(this.deserializeLocation(buff));
		}
		
		return suspect;
	}

	private void serializeLocation(ByteBuffer buff, FileSignature loc) throws CharacterCodingException {
		buff.put(LOCATION_FID);
		buff.putString(loc.getCountry(), encoder).put((byte)0);
		buff.putString(loc.getRegion(), encoder).put((byte)0);
		buff.putString(loc.getCity(), encoder).put((byte)0);
		buff.putString(loc.getPostalCode(), encoder).put((byte)0);
		buff.putString(loc.getAddress(), encoder).put((byte)0);
	}

	private FileSignature deserializeLocation(ByteBuffer buff) throws CharacterCodingException {
		FileSignature loc = new FileSignature();
		
		loc.setCountry(buff.getString(decoder));
		loc.setRegion(buff.getString(decoder));
		loc.setCity(buff.getString(decoder));
		loc.setPostalCode(buff.getString(decoder));
		loc.setAddress(buff.getString(decoder));
		
		return loc;
	}
	
	/**
	 * Mirrors serialize: reads the untagged header, then one tag per pass of the loop until
	 * RECORD_END. Each case leaves the buffer just after its section, so the next get() lands on a
	 * tag. For a tag not listed in the switch only that byte is read, so its payload bytes would
	 * then be taken as the next tags.
	 */
	@Override
	public Object deserialize(byte[] serialized) throws IOException {
		ByteBuffer buff = ByteBuffer.wrap(serialized);
		
		ScanSnapshot report = new ScanSnapshot();
		
		report.setDescription(buff.getString(decoder));
		long date = buff.getLong();
		report.setStartTime(new Date(date));
		date = buff.getLong();
		report.setEndTime(new Date(date));
		
		byte fid = buff.get();
		
		while (fid != RECORD_END) {
			switch (fid) {
			case SUSPECT_INFO_FID:
				report.setInvestigatorInfo(deserializeSuspectInfo(buff));
				break;
			case LOCATION_FID:
				report.setLocation(deserializeLocation(buff));
				break;
			case SYS_INFO_FID:
				report.setComputerInfo(deserializeSystemInfo(buff));
				break;
			case SCAN_SUMMARY_FID:
				report.setSummary(deserializeScanSummary(buff));
				break;
			case REPORT_SPEC_FID:
				report.setSpecification(deserializeReportSpecification(buff));
				break;
			case SCAN_RESULTS_FID:
				// Results groups carry a second tag naming which set they fill. An unknown second
				// tag leaves the count and records unread.
				byte subFid = buff.get();
				
				if (subFid == CHILD_RESULTS_FID) {
					report.setChildImages(deserializeScanResults(buff));
				} else if (subFid == SEXUAL_RESULTS_FID) {
					report.setExplicitImages(deserializeScanResults(buff));
				} else if (subFid == INDECENT_RESULTS_FID) {
					report.setIndecentImages(deserializeScanResults(buff));
				} 
				
				break;
			}
			
			fid = buff.get();
		}

		return report;
	}
}
