/*
 * Serves signature lookups from two JDBM B-trees behind one synchronized singleton. lookup checks
 * the personal tree first and the response tree second, and turns hits into SubmissionRecords for
 * the caller; store, applyCacheUpdate and the family-record methods write entries. Every counted
 * write goes through updated, which commits both trees after fifty changes, or at once for user
 * actions and updates. Keys come from keyOf, so a file that has a SHA-1 is always keyed by it. The
 * description file holds three longs: the last update time and two highest ids.
 */
package com.tortelix.cachemanager;

import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.cache.CacheRecord;
import com.tortelix.cache.CacheResponse;
import com.tortelix.cache.CacheResponseSerializer;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.CacheUpdateEvent;
import com.tortelix.protocol.responses.CacheSignature;
import com.tortelix.protocol.responses.CacheUpdate;
import com.tortelix.protocol.responses.MatchingSignature;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jdbm.helper.DefaultSerializer;
import jdbm.helper.StringComparator;

import org.apache.log4j.Logger;

/**
 * The local cache of signatures: the manager's answers about the files already looked up (the
 * response cache), so a file scanned again is answered without asking the manager, and the
 * user's own family submissions (the personal cache), which never leave this computer. Both are
 * JDBM B-trees under the tortelix.cache.directory folder (default cache/), keyed by the SHA-1
 * digest of the file (its MD5 when there is no SHA-1). The known hashes that the manager sends
 * on a cache update (CacheUpdateEvent) go into the response cache too; the highest ids received
 * and the time of the last update are kept in the file "description" of the same folder.
 */
public class CacheManager implements EventListener {
	private static final Logger logger = Logger.getLogger(CacheManager.class);

	private static final String DEFAULT_CACHE_DIRECTORY = "cache/";
	private static final String RESPONSE_CACHE = "responses";
	private static final String PERSONAL_CACHE = "family";
	private static final String DESCRIPTION_FILE = "description";

	/**
	 * A cached answer older than this is expired: the manager is asked again.
	 */
	public static final long RESPONSE_LIFETIME = 24L * 60 * 60 * 1000;

	/**
	 * Updates are committed to disk after this many, and at exit.
	 */
	private static final int COMMIT_INTERVAL = 50;

	/**
	 * Created lazily by getInstance, which runs init on it right away.
	 */
	private static CacheManager instance;

	/**
	 * Counters for queries, hits, invalid keys and updates, increased by the public methods as
	 * they run.
	 */
	private final CacheManagerStatus status = new CacheManagerStatus();
	private BTreeCacheContext responseCache;
	private BTreeCacheContext personalCache;
	/**
	 * Guards init, so a direct call after getInstance has already initialized the manager does
	 * nothing.
	 */
	private boolean initialized;
	private File descriptionFile;
	/**
	 * The number of changes since the last commit; commit resets it to 0.
	 */
	private int uncommitted;

	private CacheManager() {
	}

	/**
	 * Synchronized, so two threads asking at the same time get one instance and init runs once.
	 */
	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Opens (or creates) both caches. Runs once; a cache that cannot be opened is left out and
	 * every lookup in it misses.
	 */
	public synchronized void init() {
		if (initialized) {
			return;
		}
		// Set before anything can fail, so an open that failed is not retried by a later call.
		initialized = true;
		// A relative folder, including the default cache/, is resolved against the working
		// directory.
		String directory = System.getProperty("tortelix.cache.directory", DEFAULT_CACHE_DIRECTORY);
		responseCache = open(directory, RESPONSE_CACHE, CacheResponseSerializer.INSTANCE);
		personalCache = open(directory, PERSONAL_CACHE, DefaultSerializer.INSTANCE);
		descriptionFile = new File(directory, DESCRIPTION_FILE);
		// The subscription lets cache updates posted on the bus reach processEvent.
		EventBus.getInstance().subscribe(CacheUpdateEvent.EVENT_NAME, this);
		// The hook closes both trees at JVM exit; close also sets them to null, so calls made
		// after it find no cache and return early.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				close();
			}
		}, "CacheManager.close"));
	}

	private BTreeCacheContext open(String directory, String name, jdbm.helper.Serializer valueSerializer) {
		BTreeCacheContext context = new BTreeCacheContext(directory, name, name);
		try {
			// Both trees use string keys in StringComparator order; they differ only in the
			// serializer for their values.
			context.initialize(DefaultSerializer.INSTANCE, new StringComparator(), valueSerializer);
			return context;
		} catch (IOException e) {
			logger.error("Cannot open the " + name + " cache in " + new File(directory).getAbsolutePath(), e);
			// Returning null instead of throwing keeps the manager usable with one tree missing;
			// every method checks the tree for null before using it.
			return null;
		}
	}

	/**
	 * Looks the signature up: a family submission of the user's, then the manager's answer. On a
	 * hit the submission records are added to records and the cached answer is returned; on a miss
	 * (or an expired answer) null.
	 *
	 * @param containerPath the archive or container the file was found in, or null
	 */
	public synchronized CacheRecord lookup(Signature signature, ArrayList<SubmissionRecord> records, String containerPath) {
		status.recordQuery();
		String key = keyOf(signature.getMd5(), signature.getSha1());
		if (key == null) {
			status.recordInvalidKey();
			return null;
		}
		try {
			SubmissionRecord family = (personalCache == null) ? null : (SubmissionRecord) personalCache.get(key);
			CacheResponse response = (responseCache == null) ? null : (CacheResponse) responseCache.get(key);
			// An answer stored 25 hours ago is older than the 24-hour lifetime, so it is deleted
			// from the tree and treated as a miss; this delete is not counted toward a commit.
			if (response != null && System.currentTimeMillis() - response.getTimestamp() > RESPONSE_LIFETIME) {
				status.recordExpiredResponseCacheHit();
				responseCache.delete(key);
				response = null;
			}
			if (family != null) {
				status.recordPersonalCacheHit();
				SubmissionRecord record = family.clone();
				record.setCategory(family.getCategory());
				record.setSubmittedDate(family.getSubmittedDate());
				record.setSignature(signature);
				records.add(record);
				// Without a current answer from the manager, the family record alone makes the
				// response: a new one carrying the family category and the record's image id,
				// which is returned but not stored.
				if (response == null) {
					// the family record alone answers the lookup
					response = new CacheResponse();
					// An empty array is used instead of null when the signature has no MD5.
					response.setMd5(signature.getMd5() == null ? new byte[0] : signature.getMd5());
					response.setImageId(family.getImageId());
					response.setTimestamp(System.currentTimeMillis());
					response.addCategory(Category.FAMILY.getId());
					return response;
				}
			}
			if (response != null) {
				status.recordResponseCacheHit();
				for (Integer categoryId : response.getCategories()) {
					// The family category is skipped when the personal record has already been
					// added, so it is not reported twice.
					if (family != null && categoryId.intValue() == Category.FAMILY.getId()) {
						continue;
					}
					Category category = Category.getCategory(categoryId.intValue());
					// Category ids that Category.getCategory does not recognise are dropped.
					if (category != null) {
						SubmissionRecord record = new SubmissionRecord(signature, 0, category);
						records.add(record);
					}
				}
				if (containerPath != null) {
					logger.debug("Cached answer for a file in " + containerPath);
				}
			}
			// This can be a response with no categories, in which case records gains nothing from
			// it.
			return response;
		} catch (IOException e) {
			// A read failure counts as a miss and returns null.
			logger.error("Cache lookup failed for " + signature.getFilename(), e);
			return null;
		}
	}

	/**
	 * Keeps the manager's answer about a signature, with the categories of its submission
	 * records.
	 */
	public synchronized void store(MatchingSignature match) {
		Signature signature = match.getSignature();
		if (signature == null || responseCache == null) {
			return;
		}
		String key = keyOf(signature.getMd5(), signature.getSha1());
		if (key == null) {
			status.recordInvalidKey();
			return;
		}
		CacheResponse response = new CacheResponse();
		response.setMd5(signature.getMd5() == null ? new byte[0] : signature.getMd5());
		response.setTimestamp(System.currentTimeMillis());
		response.setImageId(signature.getId());
		response.isCertified(match.isCertified());
		response.isCrawled(match.isCrawled());
		response.setKeywordFiltered(match.isKeywordFiltered());
		List<SubmissionRecord> records = new ArrayList<SubmissionRecord>(match.getSubmissionRecords());
		for (SubmissionRecord record : records) {
			// Null and family categories are left out, and each id is added only once: two records
			// of category 3 give a single 3.
			if (record.getCategory() != null && !record.getCategory().equals(Category.FAMILY)
					&& !response.getCategories().contains(record.getCategory().getId())) {
				response.addCategory(record.getCategory().getId());
			}
		}
		try {
			responseCache.put(key, response);
			status.recordResponseCacheUpdate();
			// Counts toward the batch only, so this answer reaches disk at the fiftieth change or
			// at the next forced commit.
			updated(false);
		} catch (IOException e) {
			logger.error("Cannot cache the answer for " + signature.getFilename(), e);
		}
	}

	/**
	 * Stores the match again after its submissions changed (an offline submission replayed).
	 */
	public void updateSignatureMatch(MatchingSignature match) {
		// Without commit, the change waits for the batch.
		updateSignatureMatch(match, false);
	}

	/**
	 * Stores the match again after its submissions changed; commit writes the cache to disk at
	 * once, as after the user's own submission.
	 */
	public synchronized void updateSignatureMatch(MatchingSignature match, boolean commit) {
		if (match == null) {
			return;
		}
		// store has already counted one change; the commit then writes it at once.
		store(match);
		if (commit) {
			updated(true);
		}
	}

	/**
	 * Keeps a family submission of the user's; true when it was stored.
	 */
	public synchronized boolean storeRecord(SubmissionRecord record) {
		// A record needs a signature to make its key; without one, or without the personal tree,
		// the result is false.
		if (personalCache == null || record.getSignature() == null) {
			return false;
		}
		String key = keyOf(record.getSignature().getMd5(), record.getSignature().getSha1());
		if (key == null) {
			status.recordInvalidKey();
			return false;
		}
		try {
			personalCache.put(key, record);
			status.recordPersonalCacheUpdate();
			// User submissions are committed at once rather than batched.
			updated(true);
			return true;
		} catch (IOException e) {
			logger.error("Cannot store the family submission of " + record.getSignature().getFilename(), e);
			return false;
		}
	}

	/**
	 * Removes a family submission; true when there was one.
	 */
	public synchronized boolean removeCachedRecord(SubmissionRecord record) {
		if (personalCache == null || record.getSignature() == null) {
			return false;
		}
		String key = keyOf(record.getSignature().getMd5(), record.getSignature().getSha1());
		if (key == null) {
			// Unlike storeRecord, a record that has no key is not counted as an invalid key here.
			return false;
		}
		try {
			// The get before the delete tells whether there was an entry, so removing an unknown
			// record returns false and writes nothing.
			boolean removed = personalCache.get(key) != null;
			if (removed) {
				personalCache.delete(key);
				status.recordPersonalCacheUpdate();
				updated(true);
			}
			return removed;
		} catch (IOException e) {
			logger.error("Cannot remove the family submission of " + record.getSignature().getFilename(), e);
			return false;
		}
	}

	/**
	 * Forgets the manager's answer about the file with this SHA-1 digest, so the next lookup asks
	 * again.
	 */
	public synchronized void removeCachedSignature(byte[] sha1) {
		if (responseCache == null || sha1 == null || sha1.length == 0) {
			return;
		}
		try {
			// Only the hex SHA-1 key is tried, so an entry kept under an md5: key is not removed
			// by this method.
			if (responseCache.get(toHex(sha1)) != null) {
				responseCache.delete(toHex(sha1));
				status.recordResponseCacheUpdate();
				updated(false);
			}
		} catch (IOException e) {
			logger.error("Cannot remove a cached signature", e);
		}
	}

	/**
	 * Events of any other type are ignored.
	 */
	public void processEvent(AppEvent event) {
		if (event instanceof CacheUpdateEvent) {
			applyCacheUpdate(((CacheUpdateEvent) event).getCacheUpdate());
		}
	}

	/**
	 * The state of the known hashes: the highest safe and child ids received from the manager
	 * and the time of the last update (0 ids and no time before the first update).
	 */
	public synchronized CacheDescriptionRecord getCacheDescription() {
		CacheDescriptionRecord description = new CacheDescriptionRecord();
		if (descriptionFile != null && descriptionFile.isFile()) {
			DataInputStream in = null;
			try {
				in = new DataInputStream(new FileInputStream(descriptionFile));
				// The fields are read in the order applyCacheUpdate writes them; a short file
				// stops partway, and the fields already read keep their values.
				description.setLastUpdated(in.readLong());
				description.setHighestSafeId(in.readLong());
				description.setHighestChildPornId(in.readLong());
			} catch (IOException e) {
				logger.error("Cannot read " + descriptionFile, e);
			} finally {
				closeQuietly(in);
			}
		}
		return description;
	}

	/**
	 * Keeps each known hash of the update as the manager's answer about that file, and records
	 * the update's highest ids. Returns the number of hashes kept.
	 */
	public synchronized int applyCacheUpdate(CacheUpdate update) {
		int kept = 0;
		if (update == null || responseCache == null) {
			return kept;
		}
		long now = System.currentTimeMillis();
		// All hashes of one update share a single timestamp, so they expire together 24 hours
		// later.
		for (CacheSignature signature : update.getCacheSignatures()) {
			String key = keyOf(signature.getMd5(), signature.getSha1());
			if (key == null) {
				status.recordInvalidKey();
				continue;
			}
			CacheResponse response = new CacheResponse();
			response.setMd5(signature.getMd5() == null ? new byte[0] : signature.getMd5());
			response.setTimestamp(now);
			// Each known hash gets the single category the update gives it, and no image id is
			// set.
			response.addCategory(signature.getCategory());
			try {
				responseCache.put(key, response);
				status.recordResponseCacheUpdate();
				kept++;
			} catch (IOException e) {
				logger.error("Cannot keep a known hash", e);
			}
		}
		// The stored values are read back so the ids never go down: a stored 500 and an update of
		// 450 keep 500.
		CacheDescriptionRecord description = getCacheDescription();
		description.setHighestSafeId(Math.max(description.getHighestSafeId(), update.getHighestSafeImageId()));
		description.setHighestChildPornId(Math.max(description.getHighestChildPornId(),
				update.getHighestChildPornImageId()));
		description.setLastUpdated(now);
		DataOutputStream out = null;
		try {
			// The file is rewritten whole as three longs, 24 bytes.
			out = new DataOutputStream(new FileOutputStream(descriptionFile));
			out.writeLong(description.getLastUpdatedMillis());
			out.writeLong(description.getHighestSafeId());
			out.writeLong(description.getHighestChildPornId());
		} catch (IOException e) {
			logger.error("Cannot write " + descriptionFile, e);
		} finally {
			closeQuietly(out);
		}
		// Commits at once, so the kept hashes reach disk together with the description written
		// just above.
		updated(true);
		return kept;
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/**
	 * Not synchronized itself, since every caller already holds the monitor; 49 batched answers
	 * stay uncommitted and the fiftieth commits them all.
	 */
	private void updated(boolean commitNow) {
		uncommitted++;
		if (commitNow || uncommitted >= COMMIT_INTERVAL) {
			commit();
		}
	}

	private synchronized void commit() {
		// The counter is reset before the writes, so a failed commit is not tried again until
		// fifty more changes or a forced commit.
		uncommitted = 0;
		try {
			if (responseCache != null) {
				responseCache.commit();
			}
			if (personalCache != null) {
				personalCache.commit();
			}
		} catch (IOException e) {
			logger.error("Cannot write the signature caches", e);
		}
	}

	private synchronized void close() {
		try {
			if (responseCache != null) {
				responseCache.close();
			}
			if (personalCache != null) {
				personalCache.close();
			}
		} catch (IOException e) {
			logger.error("Cannot close the signature caches", e);
		}
		// Setting both trees to null makes every later call behave as if the caches could not be
		// opened.
		responseCache = null;
		personalCache = null;
	}

	/**
	 * The key of a file: its SHA-1 digest in hexadecimal, or "md5:" and its MD5 digest; null when
	 * it has neither.
	 */
	static String keyOf(byte[] md5, byte[] sha1) {
		// A 20-byte SHA-1 gives a 40-character key, while a 16-byte MD5 on its own gives "md5:"
		// followed by 32 characters.
		if (sha1 != null && sha1.length > 0) {
			return toHex(sha1);
		}
		if (md5 != null && md5.length > 0) {
			return "md5:" + toHex(md5);
		}
		return null;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two lowercase digits, high nibble first, so 0xA3 becomes "a3"; the
			// masks remove the sign extension of negative bytes.
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
