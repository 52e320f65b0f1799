/*
 * Holds a challenge text with its level and two string flags for the winner and closed states. The
 * two-argument constructor starts both flags at "no". The empty one leaves the strings null and
 * the level 0, so they are filled through the setters.
 */
package com.midenix.numberschallenge.models;

public class Challenge {
    private String closed;
    private String challenge;
    private String winner;
    private int level;

    public Challenge(String challenge, int level){
        this.challenge = challenge;
        this.level = level;
        this.winner = "no";
        this.closed = "no";
    }

    public Challenge(){

    }

    public String getChallenge() {
        return challenge;
    }

    public String getWinner() {
        return winner;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public String getClosed() {
        return closed;
    }
}
