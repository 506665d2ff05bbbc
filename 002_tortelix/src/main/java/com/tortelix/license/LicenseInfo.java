/*
 * Keeps one licence's start, last use, offline allowance, used count and restricted flag, either
 * read from an encoded key=value file or filled in by setters. The constructor decodes the file
 * and parse decides whether it is valid. isExpired is the single check that getDaysRemaining,
 * isExpiringSoon, isEnabled and isPremiumUser build on. For a licence read from a file, refresh is
 * called once as the offline session starts: it counts the session and writes the file, and
 * sessionCounted keeps that count from being held against the same session.
 */
package com.tortelix.license;

import com.tortelix.common.StringCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * The licence to work without the manager. It is issued by each online login (start time, the
 * number of offline sessions the user's status allows, restricted for law-enforcement and admin
 * users) and kept in license.dat as its text form (toString) through StringCodec.
 *
 * It runs out VALID_DAYS days after its start or, read back from its file for an offline start,
 * once all its offline sessions are used; it counts as run out when the clock stands before its
 * start or its last use. A licence that could
 * not be read, or was never started, counts as run out too.
 */
public class LicenseInfo {

    private static final Logger logger = Logger.getLogger(LicenseInfo.class);

    /**
     * Milliseconds in a day, 86,400,000. It is a long so that VALID_DAYS * DAY, which is
     * 2,592,000,000, does not overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Days an issued licence lasts.
     */
    public static final int VALID_DAYS = 30;

    /**
     * Days before the end from which the licence counts as expiring soon.
     */
    public static final int WARNING_DAYS = 7;

    /**
     * Clock differences below this are not taken as the clock set back.
     */
    private static final long CLOCK_SLACK = 5L * 60 * 1000;

    private static final String START = "start";
    private static final String EXPIRY = "expiry";
    private static final String OFFLINE_MAX = "offlineMax";
    private static final String USED = "used";
    private static final String RESTRICTED = "restricted";
    private static final String LAST_USE = "lastUse";

    /**
     * Milliseconds since the epoch. A value of 0 means the licence was never started, which
     * isExpired treats as run out.
     */
    private long startTime;
    /**
     * Never moves back: refresh keeps the larger of this and the clock, so a clock set below it
     * shows as expired.
     */
    private long lastUseTime;
    private int offlineCountMax;
    private int usedCount;
    private boolean restricted;
    /**
     * False when the licence file could not be read or its contents do not hold together.
     */
    private boolean valid = true;
    /**
     * The file this licence was read from; refresh writes the use back to it. Null for a licence
     * issued by the running online login, which its offline count does not concern.
     */
    private File file;
    /**
     * Set by refresh: the running session has been counted already.
     */
    private transient boolean sessionCounted;

    /**
     * A licence with no start; it counts as expired until setStartTime is called.
     */
    public LicenseInfo() {
    }

    /**
     * Reads the licence kept in the given file. A missing or unreadable file gives a licence that
     * counts as expired.
     */
    public LicenseInfo(String fileName) {
        file = new File(fileName);
        // Only a successful parse makes the licence valid. A missing file leaves it invalid, and
        // refresh then writes nothing because it stops at isExpired.
        valid = false;
        if (file.isFile()) {
            try {
                valid = parse(new String(StringCodec.decode(Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8));
            } catch (IOException e) {
                logger.error("Could not read the licence file " + file, e);
            }
        }
    }

    private boolean parse(String text) {
        Long start = null, expiry = null, lastUse = null;
        Integer max = null, used = null;
        Boolean isRestricted = null;
        try {
            // Lines without '=' and unknown keys are skipped, and a repeated key keeps its last
            // value. trim drops spaces and a trailing carriage return.
            for (String line : text.split("\n")) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (START.equals(key)) {
                    start = Long.valueOf(value);
                } else if (EXPIRY.equals(key)) {
                    expiry = Long.valueOf(value);
                } else if (LAST_USE.equals(key)) {
                    lastUse = Long.valueOf(value);
                } else if (OFFLINE_MAX.equals(key)) {
                    max = Integer.valueOf(value);
                } else if (USED.equals(key)) {
                    used = Integer.valueOf(value);
                } else if (RESTRICTED.equals(key)) {
                    // Boolean.valueOf would read any other text as false, so only the two exact
                    // words are accepted; any number that fails to parse also makes the whole file
                    // invalid.
                    if (!value.equals("true") && !value.equals("false")) {
                        return false;
                    }
                    isRestricted = Boolean.valueOf(value);
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // All six keys must be present. The expiry is checked against the start rather than kept:
        // start=1000000 passes only with expiry=2593000000.
        if (start == null || expiry == null || lastUse == null || max == null || used == null
                || isRestricted == null) {
            return false;
        }
        startTime = start.longValue();
        lastUseTime = lastUse.longValue();
        offlineCountMax = max.intValue();
        usedCount = used.intValue();
        restricted = isRestricted.booleanValue();
        // the end always lies VALID_DAYS after the start
        return startTime > 0 && expiry.longValue() == expiryTime() && lastUseTime >= startTime
                && offlineCountMax >= 0 && usedCount >= 0;
    }

    /**
     * Starts the licence at the given time; it ends VALID_DAYS later.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // The last use restarts at the start, and valid follows the start alone: any positive time
        // makes the licence valid, whatever a file held before.
        this.lastUseTime = startTime;
        this.valid = startTime > 0;
    }

    /** The end of the licence: VALID_DAYS after its start. */
    private long expiryTime() {
        return startTime + VALID_DAYS * DAY;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setOfflineCountMax(int offlineCountMax) {
        this.offlineCountMax = offlineCountMax;
    }

    public int getOfflineCountMax() {
        return offlineCountMax;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    /**
     * Restricted licences belong to law-enforcement and admin users.
     */
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /**
     * Counts the offline session that is starting and writes the use back to the licence file
     * at once, so it stays counted even when it was the last one. Does nothing to a licence that
     * has run out.
     */
    public void refresh() {
        if (isExpired()) {
            return;
        }
        // For example, a file licence with offlineMax 3 and used 2 is in force. refresh makes used
        // 3, but with sessionCounted set isExpired still sees 2 used before this session, so it
        // runs. The next start reads used=3 and is expired.
        usedCount++;
        sessionCounted = true;
        lastUseTime = Math.max(lastUseTime, System.currentTimeMillis());
        // A licence issued online has no file and is counted in memory only; a failed write below
        // is just logged.
        if (file != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(StringCodec.encode(toString().getBytes()).getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                logger.error("Could not write the licence file " + file, e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
            }
        }
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // The checks run in this order: unreadable or unstarted, clock set back, past the end,
        // then, for file licences only, the offline count.
        if (!valid || startTime <= 0) {
            return true;
        }
        // the clock set back
        if (now < startTime - CLOCK_SLACK || now < lastUseTime - CLOCK_SLACK) {
            // CLOCK_SLACK allows five minutes. With a last use at 12:00, a clock at 11:57 passes
            // and one at 11:54 counts as set back.
            return true;
        }
        if (now >= expiryTime()) {
            return true;
        }
        // An online licence is bounded only by time, never by its offline count.
        if (file == null) {
            return false;
        }
        // the sessions before the running one must have left a use for it
        int usedBefore = sessionCounted ? usedCount - 1 : usedCount;
        // Without sessionCounted, 3 used of 3 means no session is left. After refresh, that same 3
        // counts as 2 used before this session.
        return usedBefore >= offlineCountMax;
    }

    /**
     * Whole days (rounded up) until the licence ends; 0 once it has run out.
     */
    public int getDaysRemaining() {
        if (isExpired()) {
            return 0;
        }
        long left = expiryTime() - System.currentTimeMillis();
        // Rounds up: 1.5 days left gives 2 and exactly one day gives 1. The result is at least 1
        // while the licence is in force, since it still has time left.
        return (int) ((left + DAY - 1) / DAY);
    }

    public boolean isExpiringSoon() {
        // With 7 days and one millisecond left, rounding up gives 8 and no warning; 7 days or less
        // gives a warning.
        return !isExpired() && getDaysRemaining() <= WARNING_DAYS;
    }

    /**
     * The licence is in force.
     */
    public boolean isEnabled() {
        return !isExpired();
    }

    /**
     * A licence in force of a law-enforcement or admin user.
     */
    public boolean isPremiumUser() {
        return restricted && !isExpired();
    }

    /**
     * The text form kept in the licence file, one key=value per line.
     */
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(START).append('=').append(startTime).append('\n');
        text.append(EXPIRY).append('=').append(expiryTime()).append('\n');
        text.append(OFFLINE_MAX).append('=').append(offlineCountMax).append('\n');
        text.append(USED).append('=').append(usedCount).append('\n');
        text.append(RESTRICTED).append('=').append(restricted).append('\n');
        text.append(LAST_USE).append('=').append(lastUseTime).append('\n');
        return text.toString();
    }
}
