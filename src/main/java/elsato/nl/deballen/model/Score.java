/*
 * Holds one immutable high-score entry, ordered so that a sorted list reads from best to worst.
 */
package elsato.nl.deballen.model;

/**
 * One high score: the date it was set and its points. Sorts best first.
 */
public class Score implements Comparable<Score> {
    private final String date;
    private final int score;

    public Score(String date, int score) {
        this.date = date;
        this.score = score;
    }

    public String getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }

    @Override
    public int compareTo(Score other) {
        // The arguments are swapped: comparing 120 with 7 gives Integer.compare(7, 120), which is
        // negative, so 120 sorts first.
        return Integer.compare(other.score, score);
    }
}
