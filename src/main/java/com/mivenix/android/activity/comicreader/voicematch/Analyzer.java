package com.mivenix.android.activity.comicreader.voicematch;

import com.mivenix.android.model.Language;

import java.util.ArrayList;
import java.util.List;

public class Analyzer {
    public static VoiceMatchResults parseVoice(String original, String recognized,
                                               List<Language> lstCurrentLanguages, String languageCode, double confidence) {
        // Every call returns a result; only the first failing check sets the code, and the match
        // score is set only on success.
        VoiceMatchResults voiceMatchResults = new VoiceMatchResults();

        voiceMatchResults.setOriginalText(original);
        voiceMatchResults.setRecognizedText(recognized);
        voiceMatchResults.setLanguageCode(languageCode);
        voiceMatchResults.setRecognitionConfidence(confidence);

        // check if languge is supported(in the list of languages) and confidence is in bounds
        if (original == null || original.isEmpty()) {
            voiceMatchResults.setResultCode(VoiceMatchResults.RESULTCODE_MISSINGORIGINALTEXT);
        } else if (recognized == null || recognized.isEmpty()) {
            voiceMatchResults.setResultCode(VoiceMatchResults.RESULTCODE_MISSINGRECOGNIZEDTEXT);
        } else if (languageCode == null ||
                !getLanguageCodes(lstCurrentLanguages).contains(languageCode)) {
            // Codes from the list are lowercased and contains() is case-sensitive, so an uppercase
            // languageCode is reported as bad.
            voiceMatchResults.setResultCode(VoiceMatchResults.RESULTCODE_BADLANGUAGE);
        } else if (confidence < 0 || confidence > 1) {
            voiceMatchResults.setResultCode(VoiceMatchResults.RESULTCODE_BADCONFIDENCE);
        } else {
            int matchedCount = 0;
            double score = 0;
            // \W matches anything outside [a-zA-Z0-9_], so non-ASCII letters also split words. A
            // leading separator yields an empty first token that counts as a word.
            String[] originalWord = original.split("\\W+");
            String[] recognizedWord = recognized.split("\\W+");
            RecognizedWord[] recognizedWords = new RecognizedWord[recognizedWord.length];
            // match recognized words with original words
            for (int i = 0; i < recognizedWord.length; i++) {
                recognizedWords[i] = new RecognizedWord();
                recognizedWords[i].setWord(recognizedWord[i]);

                // IF word is in the original text store the position and mark word as matched
                int foundCount = 0;
                // foundCount is how many earlier recognized words equal this one, ignoring case.
                // The nth repeat takes the nth occurrence: original "a b a", recognized "a a" puts
                // the second "a" at position 2.
                for (int skipCount = 0; skipCount < i; skipCount++) {
                    if (recognizedWord[skipCount] != null && recognizedWord[skipCount].equalsIgnoreCase(recognizedWord[i]))
                        foundCount++;
                }
                int searchCount = 0;
                for (int j = 0; j < originalWord.length; j++) {
                    if (originalWord[j] != null && originalWord[j].equalsIgnoreCase(recognizedWord[i])) {
                        searchCount++;
                        // skip the occurrences already taken by earlier repeats of this word
                        if (searchCount <= foundCount)
                            continue;

                        recognizedWords[i].setMatched(true);
                        recognizedWords[i].setMatchedToPosition(j);
                        matchedCount++;
                        break;
                    }

                }
            }

            // count words spoken out of order
            int totalOutOfOrder = 0;
            // Each matched word in at least one inverted pair is counted once: positions [1, 0]
            // give totalOutOfOrder 2.
            for (int i = 0; i < recognizedWords.length; i++) {
                if (recognizedWords[i].getMatched()) {
                    boolean wordOutOfOrder = false;
                    for (int j = 0; j < recognizedWords.length; j++) {
                        if (j < i && recognizedWords[j].getMatched()) {
                            if (recognizedWords[j].getMatchedToPosition() > recognizedWords[i].getMatchedToPosition()) {
                                wordOutOfOrder = true;
                                recognizedWords[i].setOutOfOrder(true);
                            }
                        } else if (j > i && recognizedWords[j].getMatched()) {
                            if (recognizedWords[j].getMatchedToPosition() < recognizedWords[i].getMatchedToPosition()) {
                                wordOutOfOrder = true;
                                recognizedWords[i].setOutOfOrder(true);
                            }
                        }
                    }
                    if (wordOutOfOrder)
                        totalOutOfOrder++;
                }
            }

            // score will be the mark for totally correct multiplied by (1- the failed ones precent) multiplied by the penalty ratio between words
            double wordsRatioPenalty = 1.0;

            // penalty for different word length ratio
            if (originalWord.length != recognizedWord.length)
                wordsRatioPenalty = 1.0 / (1.0 + 0.5 * Math.abs(originalWord.length - recognizedWord.length));

            // score depends on if the words are matching one by one
            score = (double) matchedCount / (double) recognizedWord.length * wordsRatioPenalty * (1 - (double) totalOutOfOrder / (double) recognizedWord.length);

            // Original 3 words, recognized 2, both matched in order: penalty 1/(1+0.5*1) = 0.667,
            // so score = 2/2 * 0.667 * 1 = 0.667.
            voiceMatchResults.setMatchScore(score);
            voiceMatchResults.setResultCode(VoiceMatchResults.RESULTCODE_SUCCESS);
        }

        return voiceMatchResults;
    }

    public static String removeSpecialCharacters(String text) {
        // \p{Alnum} is ASCII-only here, so accented letters are removed along with punctuation.
        return text.replaceAll("[^\\p{Alnum}\\s]", "");
    }

    public static final double MINIMUM_MATCH_PERCENT = 0.7;

    /**
     * Throws on a null list or a language with a null code.
     */
    private static List<String> getLanguageCodes(List<Language> lstCurrentLanguages) {
        int languageCount = lstCurrentLanguages.size();
        List<String> lstLanguages = new ArrayList<String>(languageCount);
        for (int i = 0; i < languageCount; i++)
            lstLanguages.add(lstCurrentLanguages.get(i).getCode().toLowerCase());
        return lstLanguages;
    }
}
