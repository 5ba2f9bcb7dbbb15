// Stand-in for Minecraft's Score, not the real class.
package net.minecraft.world.scores;

public class Score {
    private int score;

    /** getScore */
    public int m_83400_() { return score; }
    public int getScore() { return m_83400_(); }

    public void setScore(int score) { this.score = score; }
}
