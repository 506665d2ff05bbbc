/*
 * Part of the stand-in manager server (ManagerServer): what it knows and keeps for a run.
 */
package com.tortelix.standin;

import com.tortelix.common.E_KEYWORD_PAGE_ORIGIN;
import com.tortelix.common.KeywordConfiguration;
import com.tortelix.common.MimeType;
import com.tortelix.common.MimeTypes;
import com.tortelix.common.WeightedKeyword;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.CacheSignature;
import com.tortelix.protocol.responses.CacheUpdate;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.MarketingMessageClientAlert;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.NCMCClientAlert;
import com.tortelix.protocol.responses.SeedCategorizationResponse;
import com.tortelix.protocol.responses.SubmissionResponse;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * What the stand-in manager (ManagerServer) knows: the users of its users file, the images it was
 * told about (keyed by hash, with their submissions, notes and keyholes), the seeds of its seed
 * list with the categorizations it received, and the mime types, keywords and alerts of its files.
 * Everything but the files lives in memory for the run. All methods are synchronized.
 */
public class ManagerStore {

    /**
     * The evaluation account is never served by the stand-in.
     */
    public static final String EVALUATION_USER = "evaluser";

    private static final int SEED_BATCH = 10;
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * One line of the users file.
     */
    private static class User {
        int id;
        String name;
        String password;
        String firstName, lastName;
        boolean admin, lawEnforcement, homeUser, expired, disabled;
        int offlineMax;
        long rights;
        Date expires;
    }

    /**
     * An image the manager was told about.
     */
    private static class Image {
        long id;
        Signature signature;
        List<SubmissionRecord> submissions = new ArrayList<SubmissionRecord>();
        Map<Long, ImageNote> notes = new LinkedHashMap<Long, ImageNote>();
        Map<Integer, KeyholeContainerData> keyholes = new LinkedHashMap<Integer, KeyholeContainerData>();
    }

    /**
     * A refusal the server sends back as ERROR_OCCURRED.
     */
    public static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        public Refusal(String message) {
            super(message);
        }
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Image> bySha1 = new HashMap<String, Image>();
    private final Map<String, Image> byMd5 = new HashMap<String, Image>();
    private final Map<Long, Image> byId = new TreeMap<Long, Image>();
    private final List<CrawlSeed> seeds = new ArrayList<CrawlSeed>();
    private final Set<CrawlSeed> handedOut = new HashSet<CrawlSeed>();
    private MimeTypes mimeTypes = new MimeTypes();
    private KeywordConfiguration keywords = new KeywordConfiguration();
    private final List<ClientAlert> alerts = new ArrayList<ClientAlert>();

    private long nextImageId = 1000;
    private long nextSubmissionId = 1;
    private long nextNoteId = 1;
    private int nextKeyholeId = 1;
    private int nextSeedId = 1;

    // ----- files

    private static List<String[]> lines(File file) throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                result.add(line.split("\\s+"));
            }
        }
        return result;
    }

    /**
     * Lines: name password [admin] [lawEnforcement] [homeUser] [expired] [disabled] [offlineMax=N]
     * [rights=N] [expires=yyyy-MM-dd] [id=N] [first=NAME] [last=NAME].
     */
    public synchronized void loadUsers(File file) throws IOException {
        int nextId = 100 + users.size();
        for (String[] fields : lines(file)) {
            if (fields.length < 2) {
                throw new IOException(file + ": a user line needs a name and a password: " + String.join(" ", fields));
            }
            User user = new User();
            user.name = fields[0];
            user.password = fields[1];
            user.id = nextId++;
            for (int i = 2; i < fields.length; i++) {
                String flag = fields[i];
                String value = flag.contains("=") ? flag.substring(flag.indexOf('=') + 1) : null;
                try {
                    if (flag.equalsIgnoreCase("admin")) {
                        user.admin = true;
                    } else if (flag.equalsIgnoreCase("lawEnforcement")) {
                        user.lawEnforcement = true;
                    } else if (flag.equalsIgnoreCase("homeUser")) {
                        user.homeUser = true;
                    } else if (flag.equalsIgnoreCase("expired")) {
                        user.expired = true;
                    } else if (flag.equalsIgnoreCase("disabled")) {
                        user.disabled = true;
                    } else if (flag.startsWith("offlineMax=")) {
                        user.offlineMax = Integer.parseInt(value);
                    } else if (flag.startsWith("rights=")) {
                        user.rights = Long.parseLong(value);
                    } else if (flag.startsWith("first=")) {
                        user.firstName = value;
                    } else if (flag.startsWith("last=")) {
                        user.lastName = value;
                    } else if (flag.startsWith("id=")) {
                        user.id = Integer.parseInt(value);
                    } else if (flag.startsWith("expires=")) {
                        synchronized (DAY_FORMAT) {
                            user.expires = DAY_FORMAT.parse(value);
                        }
                    } else {
                        throw new IOException(file + ": unknown flag " + flag + " of user " + user.name);
                    }
                } catch (NumberFormatException | ParseException e) {
                    throw new IOException(file + ": bad value in " + flag + " of user " + user.name);
                }
            }
            users.put(user.name.toLowerCase(), user);
        }
    }

    /**
     * Lines: a domain or URL, then optionally the category id and the crawl interval in days.
     */
    public synchronized void loadSeeds(File file) throws IOException {
        for (String[] fields : lines(file)) {
            int category = fields.length > 1 ? Integer.parseInt(fields[1]) : 0;
            CrawlSeed seed = new CrawlSeed(category);
            if (fields[0].contains("/")) {
                seed.setDomainFromUrl(fields[0]);
            } else {
                seed.setDomain(fields[0].toLowerCase());
            }
            seed.setDatabaseId(nextSeedId++);
            seed.setDateAdded(new Date());
            seed.setNextCrawlDate(new Date());
            seed.setCrawlIntervalDays(fields.length > 2 ? Integer.parseInt(fields[2]) : 30);
            seeds.add(seed);
        }
    }

    /**
     * Lines: type (e.g. image/jpeg), allowed or disallowed, comma-separated file extensions,
     * optionally the largest download in bytes.
     */
    public synchronized void loadMimeTypes(File file) throws IOException {
        int id = 1;
        for (String[] fields : lines(file)) {
            if (fields.length < 2) {
                throw new IOException(file + ": a mime type line needs a type and allowed/disallowed");
            }
            MimeType type = new MimeType(fields[0], fields[1].equalsIgnoreCase("allowed"), id++);
            if (fields.length > 2) {
                for (String extension : fields[2].split(",")) {
                    type.addFileExtension(extension);
                }
            }
            if (fields.length > 3) {
                type.setMaxDownloadAmount(Integer.parseInt(fields[3]));
            }
            mimeTypes.addMimeType(type);
        }
    }

    /**
     * Lines: a keyword or phrase followed by its weight, or "multiplier ORIGIN VALUE".
     */
    public synchronized void loadKeywords(File file) throws IOException {
        int id = 1;
        for (String[] fields : lines(file)) {
            if (fields[0].equals("multiplier") && fields.length == 3) {
                keywords.getMultipliers().put(E_KEYWORD_PAGE_ORIGIN.lookup(Integer.parseInt(fields[1])),
                        Float.valueOf(fields[2]));
            } else if (fields.length >= 2) {
                String phrase = String.join(" ", java.util.Arrays.copyOf(fields, fields.length - 1));
                keywords.addKeyword(new WeightedKeyword(phrase, Integer.parseInt(fields[fields.length - 1]), id++));
            }
        }
    }

    /**
     * Lines, fields split by '|': "mkt|id|image" or "ncmc|id|case number|yyyy-MM-dd|url|image|title|
     * description". Images are read relative to the file's folder.
     */
    public synchronized void loadAlerts(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            try {
                ClientAlert alert;
                if (f[0].equals("mkt") && f.length >= 3) {
                    alert = new MarketingMessageClientAlert();
                    alert.setImage(readImage(file, f[2]));
                } else if (f[0].equals("ncmc") && f.length >= 8) {
                    NCMCClientAlert ncmc = new NCMCClientAlert();
                    ncmc.setCaseNumber(Integer.parseInt(f[2]));
                    synchronized (DAY_FORMAT) {
                        ncmc.setPublishedDate(DAY_FORMAT.parse(f[3]));
                    }
                    ncmc.setUrl(f[4]);
                    ncmc.setImage(readImage(file, f[5]));
                    ncmc.setTitle(f[6]);
                    ncmc.setDescription(f[7]);
                    alert = ncmc;
                } else {
                    throw new IOException("unknown alert line");
                }
                alert.setId(Integer.parseInt(f[1]));
                alerts.add(alert);
            } catch (NumberFormatException | ParseException e) {
                throw new IOException(file + ": bad alert line: " + line);
            }
        }
    }

    private static BufferedImage readImage(File alertsFile, String name) throws IOException {
        File imageFile = new File(name);
        if (!imageFile.isAbsolute()) {
            imageFile = new File(alertsFile.getAbsoluteFile().getParentFile(), name);
        }
        BufferedImage image = ImageIO.read(imageFile);
        if (image == null) {
            throw new IOException("not an image: " + imageFile);
        }
        return image;
    }

    // ----- users

    private UserStatus status(User user) {
        UserStatus status = new UserStatus();
        status.setId(user.id);
        status.setUsername(user.name);
        status.setFirstName(user.firstName);
        status.setLastName(user.lastName);
        status.setEnabled(!user.disabled);
        status.setAdmin(user.admin);
        status.setLawEnforcement(user.lawEnforcement);
        status.isHomeUser(user.homeUser);
        status.setOfflineCountMax(user.offlineMax);
        status.setUserAttributes(user.rights);
        status.setExpirationDate(user.expires);
        if (user.expired || (user.expires != null && user.expires.before(new Date()))) {
            status.expire();
        }
        return status;
    }

    /**
     * The status of the user the request names, or null when the name, the password or the
     * account does not let him in. The evaluation account is always refused.
     */
    public synchronized UserStatus login(LoginRequest request) {
        if (request == null || request.getUsername() == null
                || request.getUsername().equalsIgnoreCase(EVALUATION_USER)) {
            return null;
        }
        User user = users.get(request.getUsername().toLowerCase());
        if (user == null || user.disabled || !user.password.equals(request.getPassword())) {
            return null;
        }
        return status(user);
    }

    /**
     * The current status of a logged-in user.
     */
    public synchronized UserStatus lookupUser(String name) {
        User user = users.get(name.toLowerCase());
        return user != null ? status(user) : null;
    }

    // ----- images

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xFF));
        }
        return s.toString();
    }

    private Image find(Signature signature) {
        if (signature == null) {
            return null;
        }
        Image image = null;
        if (signature.getSha1() != null) {
            image = bySha1.get(hex(signature.getSha1()));
        }
        if (image == null && signature.getMd5() != null) {
            image = byMd5.get(hex(signature.getMd5()));
        }
        if (image == null && !Signature.invalidId(signature.getId())) {
            image = byId.get(signature.getId());
        }
        return image;
    }

    /**
     * The image with the signature's hashes, registered with a new id if it is new.
     */
    private Image image(Signature signature) throws Refusal {
        Image image = find(signature);
        if (image == null) {
            if (signature == null || (signature.getSha1() == null && signature.getMd5() == null)) {
                throw new Refusal("The signature carries no hash.");
            }
            image = new Image();
            image.id = nextImageId++;
            image.signature = new Signature(signature);
            image.signature.setFileSize(signature.getFileSize());
            image.signature.setId(image.id);
            if (signature.getSha1() != null) {
                bySha1.put(hex(signature.getSha1()), image);
            }
            if (signature.getMd5() != null) {
                byMd5.put(hex(signature.getMd5()), image);
            }
            byId.put(image.id, image);
        }
        return image;
    }

    private MatchingSignature match(Image image, Signature asked) {
        MatchingSignature match = new MatchingSignature();
        Signature signature = new Signature(asked);
        signature.setFileSize(asked.getFileSize());
        signature.setId(image.id);
        match.setSignature(signature);
        ArrayList<SubmissionRecord> records = new ArrayList<SubmissionRecord>(image.submissions);
        match.isMatched(!records.isEmpty());
        if (records.isEmpty()) {
            // an image nobody categorized is unknown
            records.add(new SubmissionRecord(signature, -1, Category.getCategory(0)));
        }
        match.setSubmissionRecords(records);
        match.setNotes(new ArrayList<ImageNote>(image.notes.values()));
        match.setKeyholes(new ArrayList<KeyholeContainerData>(image.keyholes.values()));
        return match;
    }

    /**
     * LOOKUP_IMAGE and IMAGE_INFO: what is held for the image with these hashes.
     */
    public synchronized MatchingSignature lookup(Signature signature) throws Refusal {
        return match(image(signature), signature);
    }

    private static boolean may(UserStatus user, int ownerId) {
        return user.isAdmin() || user.getId() == ownerId;
    }

    public synchronized SubmissionResponse submit(UserStatus user, SubmissionRecord record) throws Refusal {
        if (record == null || record.getCategory() == null) {
            throw new Refusal("The submission names no category.");
        }
        Category category = Category.getCategory(record.getCategory().getId());
        if (category.isRestricted() && !user.isLawEnforcement() && !user.isAdmin()) {
            throw new Refusal("User " + user.getUsername() + " may not submit to category " + category.getId() + ".");
        }
        Image image = image(record.getSignature());
        SubmissionRecord stored = null;
        for (SubmissionRecord r : image.submissions) {
            if (r.getUserId() == user.getId()) {
                stored = r;
            }
        }
        if (stored == null) {
            stored = new SubmissionRecord(image.signature, user.getId(), category);
            stored.setSubmissionId(nextSubmissionId++);
            image.submissions.add(stored);
        }
        stored.setCategory(category);
        stored.setSubmitter(new Submitter(user));
        stored.setSubmittedDate(record.getSubmittedDate() != null ? record.getSubmittedDate() : new Date());
        stored.setKeywordData(record.getKeywordData());
        stored.setTopLevelDomain(record.getTopLevelDomain());
        stored.setWebPageId(record.getWebPageId());
        stored.setOsType(record.getOsType());
        SubmissionResponse response = new SubmissionResponse();
        response.setImageId(image.id);
        response.setSubmissionId(stored.getSubmissionId());
        return response;
    }

    public synchronized void deleteSubmission(UserStatus user, SubmissionRecord record) throws Refusal {
        Image image = record != null ? find(record.getSignature()) : null;
        if (image == null) {
            throw new Refusal("No such image.");
        }
        for (SubmissionRecord r : image.submissions) {
            if (r.getSubmissionId() == record.getSubmissionId()) {
                if (!may(user, r.getUserId())) {
                    throw new Refusal("User " + user.getUsername() + " may not delete submission " + r.getSubmissionId() + ".");
                }
                image.submissions.remove(r);
                return;
            }
        }
        throw new Refusal("No submission " + record.getSubmissionId() + " for image " + image.id + ".");
    }

    private Image imageById(long id) throws Refusal {
        Image image = byId.get(id);
        if (image == null) {
            throw new Refusal("No image with id " + id + "; the image must be looked up first.");
        }
        return image;
    }

    public synchronized long submitKeyholes(UserStatus user, KeyholeContainerData keyholes) throws Refusal {
        Image image = imageById(keyholes.getImageId());
        int id = nextKeyholeId++;
        keyholes.setKeyholeId(id);
        keyholes.setSubmitterId(user.getId());
        keyholes.setSubmitter(new Submitter(user));
        image.keyholes.put(id, keyholes);
        return id;
    }

    public synchronized long changeKeyholes(UserStatus user, KeyholeContainerData keyholes, boolean delete)
            throws Refusal {
        Image image = imageById(keyholes.getImageId());
        KeyholeContainerData stored = image.keyholes.get(keyholes.getKeyholeId());
        if (stored == null) {
            throw new Refusal("No keyholes " + keyholes.getKeyholeId() + " for image " + image.id + ".");
        }
        if (!may(user, stored.getSubmitterId())) {
            throw new Refusal("User " + user.getUsername() + " may not change keyholes " + keyholes.getKeyholeId() + ".");
        }
        if (delete) {
            image.keyholes.remove(keyholes.getKeyholeId());
        } else {
            keyholes.setSubmitterId(stored.getSubmitterId());
            keyholes.setSubmitter(stored.getSubmitter());
            image.keyholes.put(keyholes.getKeyholeId(), keyholes);
        }
        return keyholes.getKeyholeId();
    }

    public synchronized long submitNote(UserStatus user, ImageNote note) throws Refusal {
        Image image = imageById(note.getImageId());
        long id = nextNoteId++;
        note.setId(id);
        note.setUserId(user.getId());
        note.setSubmitter(new Submitter(user));
        image.notes.put(id, note);
        return id;
    }

    public synchronized long changeNote(UserStatus user, ImageNote note, boolean delete) throws Refusal {
        Image image = imageById(note.getImageId());
        ImageNote stored = image.notes.get(note.getId());
        if (stored == null) {
            throw new Refusal("No note " + note.getId() + " for image " + image.id + ".");
        }
        if (!may(user, stored.getUserId())) {
            throw new Refusal("User " + user.getUsername() + " may not change note " + note.getId() + ".");
        }
        if (delete) {
            image.notes.remove(note.getId());
        } else {
            note.setUserId(stored.getUserId());
            note.setSubmitter(stored.getSubmitter());
            image.notes.put(note.getId(), note);
        }
        return note.getId();
    }

    // ----- local hash cache of the clients

    private static boolean submittedTo(Image image, Category category) {
        for (SubmissionRecord r : image.submissions) {
            if (r.getCategory() != null && r.getCategory().getId() == category.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The safe and child hashes of images with ids above the ones the client holds.
     */
    public synchronized CacheUpdate cacheUpdate(long highestSafeId, long highestChildId) {
        CacheUpdate update = new CacheUpdate();
        long safe = highestSafeId, child = highestChildId;
        for (Image image : byId.values()) {
            if (image.id > highestSafeId && submittedTo(image, Category.SAFE)) {
                update.addSignature(new CacheSignature(image.signature.getSha1(), image.signature.getMd5(), Category.SAFE.getId()));
                safe = Math.max(safe, image.id);
            }
            if (image.id > highestChildId && submittedTo(image, Category.CHILD)) {
                update.addSignature(new CacheSignature(image.signature.getSha1(), image.signature.getMd5(), Category.CHILD.getId()));
                child = Math.max(child, image.id);
            }
        }
        update.setHighestSafeImageId(safe);
        update.setHighestChildPornImageId(child);
        return update;
    }

    // ----- seeds

    /**
     * The next seeds of the seed list not handed out before; empty when none are left.
     */
    public synchronized List<CrawlSeed> nextSeeds(boolean unqualified, boolean certifiedOnly) {
        List<CrawlSeed> batch = new ArrayList<CrawlSeed>();
        for (CrawlSeed seed : seeds) {
            if (batch.size() >= SEED_BATCH) {
                break;
            }
            if (handedOut.contains(seed) || (unqualified && seed.getCategoryId() != 0)
                    || (certifiedOnly && seed.getCertifier() == null)) {
                continue;
            }
            handedOut.add(seed);
            batch.add(seed);
        }
        return batch;
    }

    private static String domainOf(String url) {
        String domain = url.trim().toLowerCase();
        int scheme = domain.indexOf("://");
        if (scheme >= 0) {
            domain = domain.substring(scheme + 3);
        }
        int slash = domain.indexOf('/');
        if (slash >= 0) {
            domain = domain.substring(0, slash);
        }
        return domain;
    }

    private CrawlSeed seedOf(String domain) {
        for (CrawlSeed seed : seeds) {
            if (seed.getDomain() != null && seed.getDomain().equalsIgnoreCase(domain)) {
                return seed;
            }
        }
        return null;
    }

    /**
     * The seed of the URL's domain; unless strict, also the seed of a domain it lies under.
     */
    public synchronized CrawlSeed lookupSeed(String url, boolean strict) {
        if (url == null) {
            return null;
        }
        String domain = domainOf(url);
        CrawlSeed seed = seedOf(domain);
        if (seed == null && !strict) {
            for (CrawlSeed s : seeds) {
                if (s.getDomain() != null && (domain.endsWith("." + s.getDomain()) || domain.equals("www." + s.getDomain()))) {
                    return s;
                }
            }
        }
        return seed;
    }

    /**
     * Stores the category of each seed (adding seeds it does not know); one answer per seed and
     * a last one that ends the request.
     */
    public synchronized List<SeedCategorizationResponse> categorize(UserStatus user, SeedCategorizationRequest request,
                                                                     boolean clearOnReturn) {
        List<SeedCategorizationResponse> responses = new ArrayList<SeedCategorizationResponse>();
        List<CrawlSeed> received = request.getCrawlSeeds() != null ? request.getCrawlSeeds() : new ArrayList<CrawlSeed>();
        for (CrawlSeed seed : received) {
            if (seed.getDomain() == null) {
                continue;
            }
            CrawlSeed stored = seedOf(seed.getDomain());
            if (stored == null) {
                stored = seed;
                stored.setDatabaseId(nextSeedId++);
                if (stored.getDateAdded() == null) {
                    stored.setDateAdded(new Date());
                }
                seeds.add(stored);
            }
            // the add-seed dialog sets only the new classification; a rating with a category has
            // the category's id as its value (grey and invalid have none)
            int category = seed.getCategoryId();
            CrawlSeed.E_SITE_CLASSIFICATION chosen = seed.getNewClassification();
            if (category == 0 && chosen != null && chosen != CrawlSeed.E_SITE_CLASSIFICATION.E_GREY
                    && chosen != CrawlSeed.E_SITE_CLASSIFICATION.E_INVALID) {
                category = chosen.value();
            }
            stored.setNewCategoryId(category);
            stored.setCategoryId(category);
            if (user.isLawEnforcement() || user.isAdmin()) {
                stored.setCertifier(new Submitter(user));
                stored.setCertifiedDate(new Date());
            }
            responses.add(new SeedCategorizationResponse(stored,
                    stored.getDomain() + " categorized as " + category + " by " + user.getUsername()));
        }
        responses.add(new SeedCategorizationResponse(responses.size() + " seed(s) categorized.", true, clearOnReturn));
        return responses;
    }

    // ----- lists

    public synchronized MimeTypes getMimeTypes() {
        return mimeTypes;
    }

    public synchronized KeywordConfiguration getKeywords() {
        return keywords;
    }

    /**
     * The newest alert with an id above the client's, or null.
     */
    public synchronized ClientAlert newerAlert(int lastId) {
        ClientAlert newest = null;
        for (ClientAlert alert : alerts) {
            if (alert.getId() > lastId && (newest == null || alert.getId() > newest.getId())) {
                newest = alert;
            }
        }
        return newest;
    }
}
