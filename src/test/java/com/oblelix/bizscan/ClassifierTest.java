/*
 * Pins Classifier.classify scores for sample texts, with null as the third argument: keywords add
 * 2 each, a money amount adds 3, a sender domain other than free mail adds 2, personal hints
 * subtract, and the total never drops below 0.
 */
package com.oblelix.bizscan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClassifierTest {
    private static int score(String sender, String body) {
        Classifier.Result r = Classifier.classify(sender, body, null);
        // Every case also checks that isBusiness is exactly score >= 3.
        assertEquals(r.score >= 3, r.isBusiness);
        return r.score;
    }

    @Test
    public void oneKeywordIsPersonalTwoAreBusiness() {
        assertEquals(2, score("Kim", "Is my booking still on?"));
        assertEquals(4, score("Kim", "invoice and payment"));
        // "reservation" counts once; the other 2 is "vat", which it holds as a substring.
        assertEquals(4, score("Kim", "Is my reservation still on?"));
    }

    @Test
    public void moneyAmountAloneIsBusiness() {
        assertEquals(3, score("Kim", "it was $40"));
        assertEquals(3, score("Kim", "it was 12.50"));
        assertEquals(3, score("Kim", "hi\nit was $40"));
        assertEquals(3, score("Kim", "hi\nit was 12.50"));
    }

    @Test
    public void onlyNonFreeMailDomainsAdd() {
        assertEquals(2, score("kim@acme.com", "hi"));
        assertEquals(2, score("Kim", "hi\nkim@acme.com"));
        assertEquals(0, score("kim@gmail.com", "hi"));
    }

    @Test
    public void personalHintsSubtractButNeverBelowZero() {
        assertEquals(0, score("Mom", "your invoice"));
        // "$40" alone scores 3, so this sender's hints take 2 off here.
        assertEquals(1, score("Mom", "it was $40"));
        assertEquals(0, score("Mom", "love you, happy birthday"));
    }

    @Test
    public void nullPartsCountAsEmpty() {
        // A null sender and body score as empty text, without throwing.
        assertEquals(0, score(null, null));
        assertEquals(3, Classifier.classify(null, "$40", null).score);
    }
}
