/*
 * Plain holder for one game result row: three strings set and read through getters and setters,
 * with no checks, so any field stays null until it is set.
 */
package com.s2s.playchampnow;

// The result row record: game id, game name and the date it was played.
public class ContactInfo {

    private String gameId;
    private String gameName;
    private String dateAttempted;

    public String getGameId() { return gameId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getGameName() { return gameName; }
    public void setGameName(String gameName) { this.gameName = gameName; }
    public String getDateAttempted() { return dateAttempted; }
    public void setDateAttempted(String dateAttempted) { this.dateAttempted = dateAttempted; }
}
