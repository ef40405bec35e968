/*
 * Carries the inputs and outcome of one Analyzer.parseVoice call: the two texts, the language code
 * and the recognizer confidence as passed in, a result code, and, on success, a match score.
 */
package com.mivenix.android.activity.comicreader.voicematch;

public class VoiceMatchResults {
    /**
     * parseVoice tests the inputs in the order of codes 1, 2, 4, 3 and stores the first failing
     * one; only code 0 comes with a computed score.
     */
    public static final int RESULTCODE_SUCCESS = 0;
    public static final int RESULTCODE_MISSINGORIGINALTEXT = 1;
    public static final int RESULTCODE_MISSINGRECOGNIZEDTEXT = 2;
    public static final int RESULTCODE_BADCONFIDENCE = 3;
    public static final int RESULTCODE_BADLANGUAGE = 4;

    private String originalText = null;
    private String recognizedText = null;
    private String languageCode = null;
    private double recognitionConfidence = 0;
    /**
     * Stays 0.0 on every non-success result, since parseVoice sets it only on the success path.
     */
    private double matchScore;
    private int resultCode;

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getRecognizedText() {
        return recognizedText;
    }

    public void setRecognizedText(String recognizedText) {
        this.recognizedText = recognizedText;
    }

    public double getRecognitionConfidence() {
        return recognitionConfidence;
    }

    public void setRecognitionConfidence(double recognitionConfidence) {
        this.recognitionConfidence = recognitionConfidence;
    }

    public double getMatchScore() {
        return matchScore;
    }

    public void setMatchScore(double matchScore) {
        this.matchScore = matchScore;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
