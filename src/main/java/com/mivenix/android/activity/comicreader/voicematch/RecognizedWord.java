/*
 * Holds the state Analyzer.parseVoice builds for one recognized word: its text, whether it was
 * paired with a word of the original text, that word's index, and whether the pairing breaks the
 * original order.
 */
package com.mivenix.android.activity.comicreader.voicematch;

class RecognizedWord {
    private String Word = null;
    private Boolean IsMatched = false;
    /**
     * Stays -1 while the word is unmatched; parseVoice sets it only together with IsMatched.
     */
    private int MatchedToPosition = -1;
    private Boolean IsOutOfOrder = false;

    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        this.Word = word;
    }

    public Boolean getMatched() {
        return IsMatched;
    }

    public void setMatched(Boolean matched) {
        this.IsMatched = matched;
    }

    public int getMatchedToPosition() {
        return MatchedToPosition;
    }

    public void setMatchedToPosition(int position) {
        this.MatchedToPosition = position;
    }

    public Boolean getOutOfOrder() {
        return IsOutOfOrder;
    }

    public void setOutOfOrder(Boolean outOfOrder) {
        IsOutOfOrder = outOfOrder;
    }
}
