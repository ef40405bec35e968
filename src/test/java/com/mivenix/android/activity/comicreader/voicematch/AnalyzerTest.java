package com.mivenix.android.activity.comicreader.voicematch;

import com.mivenix.android.model.Language;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules a recording's score rests on: how the recognised words are matched to the bubble's
 * text and what VoiceMatchResults then holds.
 */
public class AnalyzerTest {
    private static final List<Language> LANGUAGES = Arrays.asList(new Language("EN"), new Language("ES"));
    private static final double DELTA = 1e-9;

    private static double score(String original, String recognized) {
        return Analyzer.parseVoice(Analyzer.removeSpecialCharacters(original),
                Analyzer.removeSpecialCharacters(recognized), LANGUAGES, "es", 1).getMatchScore();
    }

    @Test
    public void theSameWordsScoreOneWhateverTheCaseAndPunctuation() {
        assertEquals(1.0, score("¡Hola! ¿Adónde vas?", "hola adónde vas"), DELTA);
    }

    @Test
    public void aRepeatedWordMatchesTheNextOccurrenceSoItIsNotOutOfOrder() {
        assertEquals(1.0, score("No, no, I said no.", "no no I said no"), DELTA);
    }

    @Test
    public void missingAndUnknownWordsLowerTheScore() {
        // 3 words said as 2, both in order: penalty 1 / (1 + 0.5 * 1).
        assertEquals(2.0 / 3.0, score("I am going", "I going"), DELTA);
        // As many words, one of two matched.
        assertEquals(0.5, score("Look here", "look there"), DELTA);
    }

    @Test
    public void wordsSaidInAnotherOrderScoreLess() {
        // Each word in an inverted pair counts once: 2 of 3 recognised words.
        assertEquals(1.0 / 3.0, score("the cat is", "cat the is"), DELTA);
        // Said in reverse, every word is out of order, and the score falls to zero.
        assertEquals(0.0, score("one two three", "three two one"), DELTA);
    }

    @Test
    public void aReadingThatFailsACheckScoresZero() {
        VoiceMatchResults missingText = Analyzer.parseVoice("", "hola", LANGUAGES, "es", 1);
        VoiceMatchResults nothingHeard = Analyzer.parseVoice("hola", "", LANGUAGES, "es", 1);
        VoiceMatchResults otherLanguage = Analyzer.parseVoice("hola", "hola", LANGUAGES, "fr", 1);
        VoiceMatchResults upperCaseCode = Analyzer.parseVoice("hola", "hola", LANGUAGES, "ES", 1);
        VoiceMatchResults badConfidence = Analyzer.parseVoice("hola", "hola", LANGUAGES, "es", 1.5);

        for (VoiceMatchResults result : Arrays.asList(missingText, nothingHeard, otherLanguage, upperCaseCode,
                badConfidence)) {
            assertEquals(0.0, result.getMatchScore(), DELTA);
        }
    }
}
