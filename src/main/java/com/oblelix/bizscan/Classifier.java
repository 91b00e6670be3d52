/*
 * Scores a message or call for business content by lower-casing the sender, body and app label
 * into one string, then adding points for business terms, money amounts and some e-mail domains
 * and taking points away for personal terms. A score of 3 or more marks it business. For example,
 * a body "Invoice $40 due" with no sender or app scores 2 for "invoice" plus 3 for "$4", so it
 * gets 5 and is business.
 */
package com.oblelix.bizscan;

import java.util.Locale;

public class Classifier {

    /**
     * Each entry adds at most 2 points however often it appears; multi-word entries must match
     * their exact spacing.
     */
    private static final String[] BIZ = {
        "invoice","payment","paid","deposit","quote","estimate","order","purchase","po#","receipt",
        "refund","client","customer","contract","proposal","meeting","appointment","schedule",
        "deadline","project","delivery","shipment","tracking","warehouse","supplier","vendor",
        "wholesale","retail","stock","inventory","sale","sales","discount","tax","gst","hst","vat","expense",
        "budget","payroll","salary","interview","hiring","candidate","resume","onboarding","booking",
        "reservation","confirm","confirmation","consultation","service","warranty","support ticket","account","subscription",
        "llc","ltd","inc","corp","company","business","office","marketing","campaign",
        "lead","prospect","follow up","followup","shipping","courier","fedex","ups","dhl","purchase order",
        "net 30","net30","due date","balance","statement","billing","catering","cater","menu","table",
        "party","event","guests","headcount","head count","per person","buffet","platter","banquet",
        "venue","rsvp","dietary","allergy","allergies","gratuity","tip","chef","kitchen","dinner","lunch",
        "brunch","tasting","plates","courses","dish","dishes","food order","takeout","pickup","drop off",
        "cleaning","clean","deep clean","housekeeping","maid","janitorial","carpet","move-out","move out",
        "turnover","supplies","scrub","weekly clean","biweekly","recurring clean","sanitize","disinfect",
        "square feet","sq ft","walkthrough"
    };

    /**
     * Each entry found takes away 2 points, once per entry.
     */
    private static final String[] PERSONAL_HINT = {
        "mom","mum","dad","love","honey","babe","xoxo","happy birthday"
    };

    public static Result classify(String sender, String body, String app) {
        // Null parts become empty strings; Locale.US keeps lower-casing the same whatever the
        // device language.
        String hay = ((sender == null ? "" : sender) + " " +
                      (body == null ? "" : body) + " " +
                      (app == null ? "" : app)).toLowerCase(Locale.US);

        int score = 0;
        // Each term is a substring match, not a word match. Every term found adds 2.
        for (String k : BIZ) if (hay.contains(k)) score += 2;
        // Adds 3 points once, either for "$" then an optional space and a digit anywhere, or for a
        // whole number with exactly two decimals such as "12.50" in the body alone; (?s) lets the
        // match cross line breaks.
        if (hay.matches("(?s).*\\$\\s?\\d.*") || (body != null && body.matches("(?s).*\\b\\d+\\.\\d{2}\\b.*"))) score += 3;
        // Adds 2 points for "@" then word.word, unless the text right after "@" starts with one of
        // the five excluded prefixes.
        if (hay.matches("(?s).*@(?!gmail|hotmail|yahoo|outlook|icloud)\\w+\\.\\w+.*")) score += 2;
        for (String p : PERSONAL_HINT) if (hay.contains(p)) score -= 2;
        // The score is kept at zero or more, so stored scores are never negative.
        if (score < 0) score = 0;
        // One term alone (2) is not enough; two terms, or one money pattern, reach the threshold.
        return new Result(score >= 3, score);
    }

    /**
     * Plain result holder with public mutable fields, built only inside this package.
     */
    public static class Result {
        public boolean isBusiness;
        public int score;
        Result(boolean b, int s) { isBusiness = b; score = s; }
    }
}
